/*
 * Serializable record of 33 public fields describing one row: plan and claim counts, a subjects
 * text, conditions, flags, institution and specialty details, score, id and name. The constructor
 * copies its arguments straight into the fields. The two subject getters turn the
 * semicolon-separated subjects text into lines for display, and toString prints only a few fields.
 */
package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;

public class List implements Serializable {

    public Integer planfact;
    public Integer planfact80;
    public Integer planVip;
    public Integer planTarget;
    public Integer claims;
    public Integer originClaims;
    public Integer noExamClaims;
    public Integer vipClaims;
    public Integer targetClaims;
    public Integer agreementClaims;
    public String subjects;
    public Boolean isViaRNE;
    public Boolean isViaInternalExam;
    public String condition;
    public Integer conditionType;
    public Boolean claimAccepted;
    public Boolean recommended;
    public String description;
    public Integer priority;
    public Boolean isPrerogativeRight;
    public Integer iAScore;
    public String institution;
    public String specialtyCode;
    public String specialty;
    public String educationForm;
    public String educationLevel;
    public String financingType;
    public Integer score;
    public Integer plan;
    public Boolean isOriginal;
    public Boolean isAgreement;
    public Integer id;
    public String name;

    /**
     * Arguments are assigned by position in field order. Many neighbours share a type, in runs of
     * Integer and Boolean, so swapped arguments still compile and land in the wrong field.
     */
    public List(Integer planfact, Integer planfact80, Integer planVip, Integer planTarget, Integer claims, Integer originClaims, Integer noExamClaims, Integer vipClaims, Integer targetClaims, Integer agreementClaims, String subjects, Boolean isViaRNE, Boolean isViaInternalExam, String condition, Integer conditionType, Boolean claimAccepted, Boolean recommended, String description, Integer priority, Boolean isPrerogativeRight, Integer iAScore, String institution, String specialtyCode, String specialty, String educationForm, String educationLevel, String financingType, Integer score, Integer plan, Boolean isOriginal, Boolean isAgreement, Integer id, String name) {
        this.planfact = planfact;
        this.planfact80 = planfact80;
        this.planVip = planVip;
        this.planTarget = planTarget;
        this.claims = claims;
        this.originClaims = originClaims;
        this.noExamClaims = noExamClaims;
        this.vipClaims = vipClaims;
        this.targetClaims = targetClaims;
        this.agreementClaims = agreementClaims;
        this.subjects = subjects;
        this.isViaRNE = isViaRNE;
        this.isViaInternalExam = isViaInternalExam;
        this.condition = condition;
        this.conditionType = conditionType;
        this.claimAccepted = claimAccepted;
        this.recommended = recommended;
        this.description = description;
        this.priority = priority;
        this.isPrerogativeRight = isPrerogativeRight;
        this.iAScore = iAScore;
        this.institution = institution;
        this.specialtyCode = specialtyCode;
        this.specialty = specialty;
        this.educationForm = educationForm;
        this.educationLevel = educationLevel;
        this.financingType = financingType;
        this.score = score;
        this.plan = plan;
        this.isOriginal = isOriginal;
        this.isAgreement = isAgreement;
        this.id = id;
        this.name = name;
    }

    public String getsubjects(){
        // Collapses "; " to ";" first, then turns every ";" into a newline, so both separators
        // split: "Math; Physics;Chemistry" becomes three lines. A null subjects throws
        // NullPointerException.
        return subjects.replaceAll("; ",";").replaceAll(";","\n");
    }
    public String getSubjects(){
        // Only "; " is replaced, so the same input gives "Math" and then "Physics;Chemistry" on
        // one line. The result differs from getsubjects only when a bare ";" appears.
        return subjects.replaceAll("; ","\n");
    }

    @Override
    public String toString() {
        // Prints planfact, planfact80 and planVip only, followed by a fixed "..." text; the
        // remaining fields never appear in the output.
        return "List{" +
                "planfact=\'" + planfact + '\'' +
                ", planfact80=\'" + planfact80 + '\'' +
                ", planVip=\'" + planVip + '\'' +
                ", ...=\'" + "...'}";
    }
}
