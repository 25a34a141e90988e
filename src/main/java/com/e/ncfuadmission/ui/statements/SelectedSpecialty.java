/*
 * Pairs a chosen BigTableObject specialty with its StandartObject condition, null until set.
 */
package com.e.ncfuadmission.ui.statements;

public class SelectedSpecialty{
    public BigTableObject specialty;
    public StandartObject condition;
}
