/*
 * Holds one education contract with its amounts and payment state as plain public fields, all set
 * by the constructor with no checks. Unlike Declaration and the result models, it is not
 * Serializable.
 */
package com.e.ncfuadmission.utils.datamodels;

/**
 * The applicant's education contract and its payment state.
 */
public class ECampusContract {

    public String uuid;
    public String number;
    /**
     * Dates are kept as the text received, and nothing here parses or formats them.
     */
    public String conclusionDate;
    public String contractType;
    public String payerType;
    public String paymentStatus;
    /**
     * Amounts are Double, so each may be null and carries binary rounding. paidSumm is not checked
     * against totalSumm or summByYear.
     */
    public Double totalSumm;
    public Double summByYear;
    public Double paidSumm;
    public String lastPaymentDate;
    /**
     * Both file ids are stored as text, and nothing here resolves them.
     */
    public String fileId;
    public String paymentFileId;
    public Boolean canPayForDogovor;

    public ECampusContract(String uuid, String number, String conclusionDate, String contractType, String payerType, String paymentStatus, Double totalSumm, Double summByYear, Double paidSumm, String lastPaymentDate, String fileId, String paymentFileId, Boolean canPayForDogovor) {
        this.uuid = uuid;
        this.number = number;
        this.conclusionDate = conclusionDate;
        this.contractType = contractType;
        this.payerType = payerType;
        this.paymentStatus = paymentStatus;
        this.totalSumm = totalSumm;
        this.summByYear = summByYear;
        this.paidSumm = paidSumm;
        this.lastPaymentDate = lastPaymentDate;
        this.fileId = fileId;
        this.paymentFileId = paymentFileId;
        this.canPayForDogovor = canPayForDogovor;
    }
}
