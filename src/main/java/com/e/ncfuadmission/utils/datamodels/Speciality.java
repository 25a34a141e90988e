package com.e.ncfuadmission.utils.datamodels;

/**
 * Speciality that a list can be filtered by.
 */
public class Speciality {

    /**
     * Compare ids with equals; == fails for boxed values outside -128 to 127.
     */
    public Integer id;
    public String name;

    public Speciality(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
