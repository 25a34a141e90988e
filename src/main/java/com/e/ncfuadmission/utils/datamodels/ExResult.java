package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One entrance exam; score is null while not graded, dateExam is "" while no date is set.
 */
public class ExResult implements Serializable {

    public String subject;
    public Integer score;
    public String dateExam;

    public ExResult(String subject, Integer score, String dateExam) {
        this.subject = subject;
        this.score = score;
        this.dateExam = dateExam;
    }

    /** The exam date as "dd.MM.yyyy HH:mm"; text in another form is returned as it came. */
    public String getDateExam() {
        // dateExam is parsed again on every call, so a changed value shows at once.
        Date date = parseDateExam();
        return date == null ? dateExam : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
    }

    /** True while the exam is still ahead, so the applicant can still sit it. */
    public boolean canEntryExam() {
        Date date = parseDateExam();
        // Compared with the device clock at call time; a date that is null, "" or cannot be parsed
        // means the exam cannot be entered.
        return date != null && date.after(new Date());
    }

    private Date parseDateExam() {
        try {
            // Both "" and null fail here and give null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateExam.replace('T', ' '));
        } catch (Exception e) {
            return null;
        }
    }
}
