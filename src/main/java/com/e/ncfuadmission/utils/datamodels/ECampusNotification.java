package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;

/**
 * One e-campus message; an empty dateOfReading means it has not been read yet.
 */
public class ECampusNotification implements Serializable {

    public Integer messageId;
    public String title;
    public String message;
    public String dateOfCreation;
    public String dateOfReading;
    public String actionData;
    public String actionType;
    public String activityKindColor;
    public String activityKindIcon;
    public Integer categoryId;
    public Integer notificationImportanceId;

    public ECampusNotification(Integer messageId, String title, String message, String dateOfCreation, String dateOfReading, String actionData, String actionType, String activityKindColor, String activityKindIcon, Integer categoryId, Integer notificationImportanceId) {
        this.messageId = messageId;
        this.title = title;
        this.message = message;
        this.dateOfCreation = dateOfCreation;
        this.dateOfReading = dateOfReading;
        this.actionData = actionData;
        this.actionType = actionType;
        this.activityKindColor = activityKindColor;
        this.activityKindIcon = activityKindIcon;
        this.categoryId = categoryId;
        this.notificationImportanceId = notificationImportanceId;
    }

    /**
     * Null and "" both mean unread; any other text counts as read, even text that is not a date.
     */
    public boolean isRead() {
        return dateOfReading != null && !dateOfReading.isEmpty();
    }

    /**
     * The server's "yyyy-MM-dd HH:mm:ss" (or ISO "T") text as "dd.MM.yyyy HH:mm"; other text is
     * returned as it came.
     */
    public String getDateOfCreation() {
        // Uses ECampusRequest's formatter, so notifications and requests show dates the same way.
        // A null date returns null.
        return ECampusRequest.formatDate(dateOfCreation);
    }
}
