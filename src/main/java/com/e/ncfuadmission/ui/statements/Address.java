/*
 * Seven id-and-name pairs from country down to flat, with -1 as each id's starting value and an
 * empty string as each name's.
 */
package com.e.ncfuadmission.ui.statements;

class Address {
    public Integer CountryId = -1;
    public String CountryName = "";
    public Integer StateId = -1;
    public String StateName = "";
    public Integer RegionId = -1;
    public String RegionName = "";
    public Integer CityId = -1;
    public String CityName = "";
    public Integer StreetId = -1;
    public String StreetName = "";
    public Integer HouseNumberId = -1;
    public String HouseNumberName = "";
    public Integer FlatId = -1;
    public String FlatName = "";
}
