package com.e.ncfuadmission.utils.datamodels;

/**
 * One admission year of the lists filter and its institutions.
 */
public class Filter {

    /**
     * year is boxed and may be null.
     */
    public Integer year;
    /**
     * The list is stored as given, not copied.
     */
    public java.util.List<Institution> institutions;

    public Filter(Integer year, java.util.List<Institution> institutions) {
        this.year = year;
        this.institutions = institutions;
    }
}
