package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

/**
 * Base for selections that carry a document GUID and uploaded files; the file list stays null
 * until it is assigned.
 */
class SelectionWithFileArray {
    String DocumentGuid = "";
    ArrayList<FileInfo> UploadedFilesArray;
}
