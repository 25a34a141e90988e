package com.e.ncfuadmission.utils.datamodels;

/**
 * Financing type offered by an institution, as listed in the lists filter.
 */
public class FinancingType {

    /**
     * Use equals to compare ids; == on boxed Integers above 127 compares objects.
     */
    public Integer id;
    public String name;

    public FinancingType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
