/*
 * Plain holder with no logic; each field name is the JSON key it is sent under, with dates kept as
 * text.
 */
package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

/**
 * Data for step 2 (identity document).
 */
class Step2Info {
    Integer CitizenshipId;
    Integer DocTypeId;
    String AbitDocSerial;
    String AbitDocNumber;
    String AbitDocIssuedBy;
    String AbitDocIssuedDepartmentCode;
    //yyyy.MM.dd
    String AbitDocIssuedWhen;
    ArrayList<FileInfo> UploadedFilesArray;
}
