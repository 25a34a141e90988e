/*
 * Holds one list type: a numeric type, a title, an availability flag and a reason text for when it
 * is unavailable.
 */
package com.e.ncfuadmission.utils.datamodels;

public class ListType {

    public Integer type;
    public String title;
    public Boolean isAvailable;
    public String unavailableReason;

    public ListType(Integer type, String title, Boolean isAvailable, String unavailableReason) {
        this.type = type;
        this.title = title;
        this.isAvailable = isAvailable;
        this.unavailableReason = unavailableReason;
    }


    @Override
    public String toString() {
        // isAvailable is dereferenced, so a null value throws NullPointerException, whereas a null
        // type, title or unavailableReason prints as "null".
        return "ListType{" +
                "type=\'" + type + '\'' +
                ", title=\'" + title + '\'' +
                ", isAvailable=\'" + isAvailable.toString() + '\'' +
                ", unavailableReason=\'" + unavailableReason + '\'' +
                '}';
    }
}
