/*
 * Plain holder without logic; field names serve as JSON keys, and the ending year is a number, not
 * text.
 */
package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

/**
 * Data for step 3 (education document).
 */
class Step3Info {
    Integer EduDocTypeId;
    String EduDocSerial;
    String EduDocNumber;
    String EduDocIssuedBy;
    //yyyy.MM.dd
    String EduDocIssuedWhen;
    Integer EduDocEndingYear;
    ArrayList<FileInfo> UploadedFilesArray;
}
