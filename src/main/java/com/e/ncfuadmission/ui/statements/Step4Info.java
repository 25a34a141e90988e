package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

/**
 * One request for education (step 4): one chosen specialty with its condition and the step's files.
 */
class Step4Info {
    /**
     * Boolean rather than boolean, so it can stay null until answered.
     */
    Boolean HasSpecialRights;
    //документ, подтверждающий преимущественное право
    Integer DocumentTypeId;
    String City;
    Integer CityId;
    Integer SelectedCampaignId;
    Integer ConditionOfParticipationId;
    Integer EducationLevelId;
    Integer FinanceBasisId;
    Integer EducationFormId;
    ArrayList<SpecialtyInfo> SpecialtyIds;
    //файлы преимущественного права
    ArrayList<FileInfo> SrUploadedFilesArray;
    /**
     * Files of the request itself, kept apart from the special-rights files.
     */
    ArrayList<FileInfo> UploadedFilesArray;
}
