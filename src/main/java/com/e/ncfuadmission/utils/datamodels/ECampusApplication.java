/*
 * Bundles the applicant's declarations with three result lists and the application-wide flags. The
 * constructor stores the lists as passed, without copying, so later changes to them are seen here
 * too.
 */
package com.e.ncfuadmission.utils.datamodels;

/**
 * The applicant's application: declarations, exam and achievement results, and whether documents can be revoked.
 */
public class ECampusApplication {

    public java.util.List<Declaration> declarations;
    public java.util.List<RneResult> rneResults;
    public java.util.List<ExResult> exResults;
    public java.util.List<IAResult> iaResults;
    /**
     * This flag belongs to the whole application and is separate from the flag of the same name on
     * each Declaration.
     */
    public Boolean canRevokeDocuments;
    /**
     * isAvailable and unavailableReason are set independently, and nothing ties a reason to a
     * false isAvailable.
     */
    public Boolean isAvailable;
    public String unavailableReason;

    public ECampusApplication(java.util.List<Declaration> declarations, java.util.List<RneResult> rneResults, java.util.List<ExResult> exResults, java.util.List<IAResult> iaResults, Boolean canRevokeDocuments, Boolean isAvailable, String unavailableReason) {
        this.declarations = declarations;
        this.rneResults = rneResults;
        this.exResults = exResults;
        this.iaResults = iaResults;
        this.canRevokeDocuments = canRevokeDocuments;
        this.isAvailable = isAvailable;
        this.unavailableReason = unavailableReason;
    }
}
