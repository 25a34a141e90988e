/*
 * Holds one exam result: subject, score, certificate number, year, and the two Boolean flags valid
 * and isChecked.
 */
package com.e.ncfuadmission.utils.datamodels;

public class RneResult {
    public String subject;
    public Integer score;
    public String certificateNumber;
    public Integer year;
    public Boolean valid;
    public Boolean isChecked;


    public RneResult(String subject, Integer score, String certificateNumber, Integer year, Boolean valid, Boolean isChecked) {
        this.subject = subject;
        this.score = score;
        this.certificateNumber = certificateNumber;
        this.year = year;
        this.valid = valid;
        this.isChecked = isChecked;
    }

    @Override
    public String toString() {
        // score, year, valid and isChecked are dereferenced through toString, so a null in any of
        // them throws NullPointerException; subject and certificateNumber print as "null".
        return "RneResult{" +
                "subject='" + subject + '\'' +
                ", score='" + score.toString() + '\'' +
                ", certificateNumber='" + certificateNumber + '\'' +
                ", year='" + year.toString() + '\'' +
                ", valid='" + valid.toString() + '\'' +
                ", isChecked='" + isChecked.toString() + '\'' +
                '}';
    }
}
