/*
 * Holds one specialty's details with a possibility value and an inApplication flag. It supplies
 * display strings: code and name joined, disciplines split into lines, and possibility as a
 * whole-number percent.
 */
package com.e.ncfuadmission.utils.datamodels;

public class SpecialityChance {

    public String number;
    public String code;
    public String name;
    public String disciplines;
    public String placeOfEducation;
    public String scores;
    public String educationLevel;
    public String educationForm;
    public Double possibility;
    public Boolean inApplication;

    public SpecialityChance(String number, String code, String name, String disciplines, String placeOfEducation, String scores, String educationLevel, String educationForm, Double possibility, Boolean inApplication) {
        this.number = number;
        this.code = code;
        this.name = name;
        this.disciplines = disciplines;
        this.placeOfEducation = placeOfEducation;
        this.scores = scores;
        this.educationLevel = educationLevel;
        this.educationForm = educationForm;
        this.possibility = possibility;
        this.inApplication = inApplication;
    }

    public String getSpeciality() {
        // Gives "code, name"; a null part prints as "null".
        return code + ", " + name;
    }

    public String getdisciplines() {

        // Splits the same way as List.getsubjects: both "; " and ";" become line breaks.
        return disciplines.replaceAll("; ",";").replaceAll(";","\n");
    }



    public String getPossibility() {
        // Only exactly 0 shows "-". Other values are truncated, so 73.9 gives "73%" and 0.4 gives
        // "0%". A null possibility throws NullPointerException on unboxing.
        if (possibility == 0) {
            return "-";
        }
        return possibility.intValue() + "%";
    }

    @Override
    public String toString() {
        // possibility and inApplication are dereferenced, so either being null throws
        // NullPointerException.
        return "SpecialityChance{" +
                "number='" + number + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", disciplines='" + disciplines + '\'' +
                ", placeOfEducation='" + placeOfEducation + '\'' +
                ", scores='" + scores + '\'' +
                ", educationLevel='" + educationLevel + '\'' +
                ", educationForm='" + educationForm + '\'' +
                ", possibility='" + possibility.toString() + '\'' +
                ", inApplication='" + inApplication.toString() + '\'' +
                '}';
    }
}
