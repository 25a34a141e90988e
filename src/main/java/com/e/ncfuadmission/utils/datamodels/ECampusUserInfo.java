/*
 * Holds the applicant's profile as received, with two identifiers, the three name parts and the
 * photo text, each stored without checks.
 */
package com.e.ncfuadmission.utils.datamodels;

/**
 * The applicant's e-campus profile; hashtag may be null.
 */
public class ECampusUserInfo {

    public String uuid;
    public Integer id;
    public String lastName;
    public String firstName;
    public String middleName;
    /**
     * photo is kept as plain text, and nothing here loads it.
     */
    public String photo;
    public String hashtag;

    public ECampusUserInfo(String uuid, Integer id, String lastName, String firstName, String middleName, String photo, String hashtag) {
        this.uuid = uuid;
        this.id = id;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.photo = photo;
        this.hashtag = hashtag;
    }
}
