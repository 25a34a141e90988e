/*
 * Bundles SelectedDis and the DisArray list, both null at first, with an Id of 0 and three empty
 * name strings.
 */
package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

public class ChoseExamObject {
    public StandartObject SelectedDis;
    public Integer Id = 0;
    public String SpecName = "";
    public String ProfileName = "";
    public String FormName = "";
    public ArrayList<StandartObject> DisArray;
}
