/*
 * Subclass of the List data model that adds nothing but its own type. ListCSDelegateAdapter picks
 * rows by instanceof CSList, so building a record as this class decides which row layout shows it.
 */
package com.e.ncfuadmission.ui.lists;

import com.e.ncfuadmission.utils.datamodels.List;

public class CSList extends List {
    /**
     * Passes all thirty-three arguments in the same order to the List constructor; many neighbours
     * share a type, so swapped arguments at a call site still compile.
     */
    public CSList(Integer planfact, Integer planfact80, Integer planVip, Integer planTarget, Integer claims, Integer originClaims, Integer noExamClaims, Integer vipClaims, Integer targetClaims, Integer agreementClaims, String subjects, Boolean isViaRNE, Boolean isViaInternalExam, String condition, Integer conditionType, Boolean claimAccepted, Boolean recommended, String description, Integer priority, Boolean isPrerogativeRight, Integer iAScore, String institution, String specialtyCode, String specialty, String educationForm, String educationLevel, String financingType, Integer score, Integer plan, Boolean isOriginal, Boolean isAgreement, Integer id, String name) {
        super(planfact, planfact80, planVip, planTarget, claims, originClaims, noExamClaims, vipClaims, targetClaims, agreementClaims, subjects, isViaRNE, isViaInternalExam, condition, conditionType, claimAccepted, recommended, description, priority, isPrerogativeRight, iAScore, institution, specialtyCode, specialty, educationForm, educationLevel, financingType, score, plan, isOriginal, isAgreement, id, name);
    }
}
