/*
 * Package-private aggregate of request sections typed Step1Info to Step8Info, plus lists of
 * disciplines, achievements and files. From, DocumentGuid and Lang start as empty strings, and
 * every other field starts as null.
 */
package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

class AbitRequestForEducationModel {
    String From = "";
    String DocumentGuid = "";
    String Lang = "";
    Step1Info AbitCommonInfo;
    Step2Info AbitDocument;
    Step3Info AbitEduDocument;
    Step6Info AbitExamination;
    ArrayList<Step4Info> AbitRequestsForEducation;
    ArrayList<Step5Info> AbitEgeList;
    ArrayList<AbitSelectiveDisciplinesForEge> SelectiveDisciplinesForEge;
    ArrayList<Step7Info> AbitArchievements;
    Step8Info AdditionalInfo;
    ArrayList<FileInfo> FinalFilesArray;
}
