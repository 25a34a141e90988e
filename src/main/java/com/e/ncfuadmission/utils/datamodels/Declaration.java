/*
 * Carries one declaration of the application as plain public fields: its identity and priority,
 * its state, rating and competition figures, the actions the applicant may take on it, and the
 * codes and names of the specialty, form, level and financing it concerns. The constructor fills
 * every field at once, and nothing is checked or derived afterwards. Each field is a boxed type or
 * a String, so any of them may be null.
 */
package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;

/**
 * One declaration (competition entry) of the application with its rating and the actions allowed on it.
 */
public class Declaration implements Serializable {

    /**
     * With no serialVersionUID, adding, removing or retyping a field changes the computed serial
     * version, so a Declaration serialized before that change no longer reads back.
     */
    public String registrationNumber;
    public Integer priority;
    public Integer financingTypeCode;
    public Integer educationTypeCode;
    public String state;
    /**
     * stateId is stored beside the state text, and nothing here keeps the two in step.
     */
    public Integer stateId;
    public Integer rate;
    public Integer rateTotal;
    public Integer copiesTowards;
    /**
     * The priority1 to priority3 values and their AndAgreement versions below are separate fields,
     * one per priority number, and no total of them is kept.
     */
    public Integer priority1Towards;
    public Integer priority2Towards;
    public Integer priority3Towards;
    public Integer priority1TowardsAndAgreement;
    public Integer priority2TowardsAndAgreement;
    public Integer priority3TowardsAndAgreement;
    public Integer kod_ci;
    /**
     * Nothing here keeps currentAgreementCount at or under maxAgreementCount.
     */
    public Integer maxAgreementCount;
    public Integer currentAgreementCount;
    /**
     * Each of the seven can flags, down to canDeleteSpecialty, is stored as received and not
     * worked out from state. Unboxing a null flag in a condition throws NullPointerException.
     */
    public Boolean canConcludeAgreement;
    public Boolean canRevokeAgreement;
    public Boolean canRefuse;
    public Boolean canConcludeContract;
    public Boolean canRefuseEnrollment;
    public Boolean canRevokeDocuments;
    public Boolean canDeleteSpecialty;
    public Integer selectedCampaignId;
    public Integer conditionOfParticipationId;
    public String conditionOfParticipationName;
    public Integer educationLevelId;
    public Integer financeBasisId;
    public Integer educationFormId;
    public Integer specialtyId;
    public Integer kod_cont;
    public Integer beforeYou;
    public Integer beforeYouWithAgreement;
    /**
     * These text fields sit apart from the Id fields above, such as educationForm beside
     * educationFormId, and nothing links a name to its id.
     */
    public String institution;
    public String specialtyCode;
    public String specialty;
    public String specialtyName;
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
     * Arguments are taken by position in field order. Many neighbours share a type, such as the
     * long run of Integer values, so swapping two of them compiles without error and silently
     * mixes up the fields.
     */
    public Declaration(String registrationNumber, Integer priority, Integer financingTypeCode, Integer educationTypeCode, String state, Integer stateId, Integer rate, Integer rateTotal, Integer copiesTowards, Integer priority1Towards, Integer priority2Towards, Integer priority3Towards, Integer priority1TowardsAndAgreement, Integer priority2TowardsAndAgreement, Integer priority3TowardsAndAgreement, Integer kod_ci, Integer maxAgreementCount, Integer currentAgreementCount, Boolean canConcludeAgreement, Boolean canRevokeAgreement, Boolean canRefuse, Boolean canConcludeContract, Boolean canRefuseEnrollment, Boolean canRevokeDocuments, Boolean canDeleteSpecialty, Integer selectedCampaignId, Integer conditionOfParticipationId, String conditionOfParticipationName, Integer educationLevelId, Integer financeBasisId, Integer educationFormId, Integer specialtyId, Integer kod_cont, Integer beforeYou, Integer beforeYouWithAgreement, String institution, String specialtyCode, String specialty, String specialtyName, String educationForm, String educationLevel, String financingType, Integer score, Integer plan, Boolean isOriginal, Boolean isAgreement, Integer id, String name) {
        this.registrationNumber = registrationNumber;
        this.priority = priority;
        this.financingTypeCode = financingTypeCode;
        this.educationTypeCode = educationTypeCode;
        this.state = state;
        this.stateId = stateId;
        this.rate = rate;
        this.rateTotal = rateTotal;
        this.copiesTowards = copiesTowards;
        this.priority1Towards = priority1Towards;
        this.priority2Towards = priority2Towards;
        this.priority3Towards = priority3Towards;
        this.priority1TowardsAndAgreement = priority1TowardsAndAgreement;
        this.priority2TowardsAndAgreement = priority2TowardsAndAgreement;
        this.priority3TowardsAndAgreement = priority3TowardsAndAgreement;
        this.kod_ci = kod_ci;
        this.maxAgreementCount = maxAgreementCount;
        this.currentAgreementCount = currentAgreementCount;
        this.canConcludeAgreement = canConcludeAgreement;
        this.canRevokeAgreement = canRevokeAgreement;
        this.canRefuse = canRefuse;
        this.canConcludeContract = canConcludeContract;
        this.canRefuseEnrollment = canRefuseEnrollment;
        this.canRevokeDocuments = canRevokeDocuments;
        this.canDeleteSpecialty = canDeleteSpecialty;
        this.selectedCampaignId = selectedCampaignId;
        this.conditionOfParticipationId = conditionOfParticipationId;
        this.conditionOfParticipationName = conditionOfParticipationName;
        this.educationLevelId = educationLevelId;
        this.financeBasisId = financeBasisId;
        this.educationFormId = educationFormId;
        this.specialtyId = specialtyId;
        this.kod_cont = kod_cont;
        this.beforeYou = beforeYou;
        this.beforeYouWithAgreement = beforeYouWithAgreement;
        this.institution = institution;
        this.specialtyCode = specialtyCode;
        this.specialty = specialty;
        this.specialtyName = specialtyName;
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
}
