/*
 * Holds one exam row's subject and score; a row with both null counts as new and unsaved.
 */
package com.e.ncfuadmission.ui.statements;

public class ExamResult {
    public ExamResult(StandartObject Subject, Integer Score) {
        this.Subject = Subject;
        this.Score = Score;
    }

    public Integer Score;
    public StandartObject Subject;
}
