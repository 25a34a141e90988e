/*
 * Bundles a list of ListType with a list of Speciality, both supplied by the caller.
 */
package com.e.ncfuadmission.utils.datamodels;

public class ListTypeSpeciality {

    public java.util.List<ListType> listTypes;
    public java.util.List<Speciality> specialities;

    public ListTypeSpeciality(java.util.List<ListType> listTypes, java.util.List<Speciality> specialities){
        this.listTypes = listTypes;
        this.specialities = specialities;
    }

    @Override
    public String toString() {
        // Both lists are dereferenced, so either being null throws NullPointerException.
        return "ListTypeSpeciality{" +
                "listTypes=\'" + listTypes.toString() + '\'' +
                ", specialities=\'" + specialities.toString() + '\'' +
                '}';
    }
}
