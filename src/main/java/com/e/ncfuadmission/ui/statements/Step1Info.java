package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

/**
 * Data for step 1 (personal data); the field names are the JSON keys the server receives.
 */
class Step1Info {
    String Surname;
    String Name;
    String Lastname;
    //"m" или "w"
    String Sex;
    //yyyy.MM.dd
    String BirthDate;
    BirthAddress Birthplace;
    /**
     * Files attached to this step, sent together with the data.
     */
    ArrayList<FileInfo> UploadedFilesArray;
}
