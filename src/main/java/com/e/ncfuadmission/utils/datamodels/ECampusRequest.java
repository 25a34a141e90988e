package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * One request the applicant sent; name is the state of its processing (NMotion), typeName its kind.
 */
public class ECampusRequest implements Serializable {

    public Integer id;
    public String number;
    public String createDate;
    public String name;
    public String date;
    public Integer typeId;
    public String typeName;
    public Integer motionTypeId;
    public String description;

    public ECampusRequest(Integer id, String number, String createDate, String name, String date, Integer typeId, String typeName, Integer motionTypeId, String description) {
        this.id = id;
        this.number = number;
        this.createDate = createDate;
        this.name = name;
        this.date = date;
        this.typeId = typeId;
        this.typeName = typeName;
        this.motionTypeId = motionTypeId;
        this.description = description;
    }

    /** Date of the last state change, as "dd.MM.yyyy HH:mm". */
    public String getDate() {
        // A null or unparsable date is returned as it came.
        return formatDate(date);
    }

    /** Date the request was created, as "dd.MM.yyyy HH:mm". */
    public String getDateCreate() {
        return formatDate(createDate);
    }

    // The server's "yyyy-MM-dd HH:mm:ss" (or ISO "T") text as "dd.MM.yyyy HH:mm"; other text is returned as it came.
    static String formatDate(String text) {
        // Fresh SimpleDateFormat objects on each call, because one instance must not be shared
        // between threads. Both formats use the device time zone, so the shown time is not
        // shifted.
        try {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.replace('T', ' ')));
        } catch (Exception e) {
            return text;
        }
    }
}
