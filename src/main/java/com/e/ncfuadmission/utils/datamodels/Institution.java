/*
 * Describes one institution of the lists filter: its id and name, plus three lists of the
 * education forms, levels and financing types it offers. Each list is stored as passed, without
 * copying.
 */
package com.e.ncfuadmission.utils.datamodels;

/**
 * Institution of the lists filter with the forms, levels and financing types it offers.
 */
public class Institution {

    /**
     * The three lists are independent, so a form, a level and a financing type at the same index
     * need not belong together.
     */
    public java.util.List<EducationForm> educationForms;
    public java.util.List<EducationLevel> educationLevels;
    public java.util.List<FinancingType> financingTypes;
    public Integer id;
    public String name;

    public Institution(java.util.List<EducationForm> educationForms, java.util.List<EducationLevel> educationLevels, java.util.List<FinancingType> financingTypes, Integer id, String name) {
        this.educationForms = educationForms;
        this.educationLevels = educationLevels;
        this.financingTypes = financingTypes;
        this.id = id;
        this.name = name;
    }
}
