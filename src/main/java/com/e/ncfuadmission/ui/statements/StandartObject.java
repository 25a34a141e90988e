package com.e.ncfuadmission.ui.statements;

/**
 * Plain id/name pair; the no-argument constructor leaves both fields null.
 */
public class StandartObject {

    //класс для хранения данных формата
    //id, name

    //id объекта с сервера
    public Integer Id;

    //строковое представление
    public String Name;

    public StandartObject(){}

    public StandartObject(int id, String name){
        this.Id = id;
        this.Name = name;
    }
}
