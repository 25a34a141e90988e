/*
 * Groups a checked flag, seven StandartObject fields and two date strings; checked starts as false
 * and every other field as null.
 */
package com.e.ncfuadmission.ui.statements;

public class BigTableObject {
    public Boolean checked = false;
    public StandartObject city;
    public StandartObject company;
    public StandartObject finance;
    public StandartObject educationForm;
    public StandartObject profile;
    public StandartObject level;
    public StandartObject specialty;
    public String dateBegin;
    public String dateEnd;
}
