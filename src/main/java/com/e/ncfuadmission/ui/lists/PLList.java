/*
 * Marks a List data-model item as a PLList so that ListPLDelegateAdapter's instanceof check routes
 * it to the PL row layout. The class adds nothing beyond forwarding its 33 constructor values to
 * the parent.
 */
package com.e.ncfuadmission.ui.lists;

import com.e.ncfuadmission.utils.datamodels.List;

public class PLList extends List {
 public PLList(Integer planfact, Integer planfact80, Integer planVip, Integer planTarget, Integer claims,
              Integer originClaims, Integer noExamClaims,
              Integer vipClaims, Integer targetClaims, Integer agreementClaims,
              String subjects, Boolean isViaRNE, Boolean isViaInternalExam, String condition,
              Integer conditionType, Boolean claimAccepted, Boolean recommended,
              String description, Integer priority, Boolean isPrerogativeRight, Integer IAScore,
              String institution, String specialtyCode, String specialty, String educationForm,
              String educationLevel, String financingType, Integer score, Integer plan,
              Boolean isOriginal, Boolean isAgreement, Integer id, String name){
  // Values go to the parent constructor in the declared order. Neighbouring parameters of the same
  // type, such as the ten leading Integers, can be swapped without any compile error.
  super(planfact, planfact80,  planVip,  planTarget,  claims,
         originClaims,  noExamClaims,
         vipClaims,  targetClaims,  agreementClaims,
        subjects, isViaRNE, isViaInternalExam,  condition,
         conditionType,  claimAccepted,  recommended,
        description,  priority,  isPrerogativeRight,  IAScore,
        institution,  specialtyCode,  specialty,  educationForm,
        educationLevel,  financingType,  score,  plan,
        isOriginal,  isAgreement,  id, name);
 }
}
