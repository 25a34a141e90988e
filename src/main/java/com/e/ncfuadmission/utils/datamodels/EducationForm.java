package com.e.ncfuadmission.utils.datamodels;

/**
 * Form of education offered by an institution, as listed in the lists filter.
 */
public class EducationForm {

    /**
     * Compare ids with equals, not ==; boxed Integers outside -128 to 127 are separate objects.
     */
    public Integer id;
    public String name;

    public EducationForm(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
