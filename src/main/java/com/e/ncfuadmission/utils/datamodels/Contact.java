/*
 * Holds the admission office contacts of one city as plain public fields, all set at once by the
 * constructor with no checks. Every field is a String or a float, so a Contact can be written
 * whole with Java serialization.
 */
package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;

/**
 * Admission office contacts of one city; empty text means the contact is not given.
 */
public class Contact implements Serializable {

    /**
     * With no serialVersionUID, adding, removing or retyping a field changes the computed serial
     * version, so a Contact serialized before that change no longer reads back.
     */
    public String city;
    public String phone;
    public String phone1;
    public String hotLine;
    public String eMail;
    public String vk;
    public String telegram;
    public String instagram;
    public String whatsapp;
    public String facebook;
    public String web;
    public String address;
    /**
     * Latitude and longitude are float, so they keep only about seven significant digits.
     */
    public float latitude;
    public float longitude;

    public Contact(String city, String phone, String phone1, String hotLine, String eMail, String vk, String telegram, String instagram, String whatsapp, String facebook, String web, String address, float latitude, float longitude) {
        this.city = city;
        this.phone = phone;
        this.phone1 = phone1;
        this.hotLine = hotLine;
        this.eMail = eMail;
        this.vk = vk;
        this.telegram = telegram;
        this.instagram = instagram;
        this.whatsapp = whatsapp;
        this.facebook = facebook;
        this.web = web;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
