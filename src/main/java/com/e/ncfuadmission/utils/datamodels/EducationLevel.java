package com.e.ncfuadmission.utils.datamodels;

/**
 * Level of education offered by an institution, as listed in the lists filter.
 */
public class EducationLevel {

    /**
     * Use equals to compare ids; == on boxed values above 127 can fail.
     */
    public Integer id;
    public String name;

    public EducationLevel(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
