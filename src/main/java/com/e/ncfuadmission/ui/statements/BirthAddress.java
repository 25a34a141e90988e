/*
 * Four id-and-name pairs from country to city, with ids defaulting to 0 and names to empty
 * strings.
 */
package com.e.ncfuadmission.ui.statements;

class BirthAddress {
    public Integer CountryId = 0;
    public String CountryName = "";
    public Integer StateId = 0;
    public String StateName = "";
    public Integer RegionId = 0;
    public String RegionName = "";
    public Integer CityId = 0;
    public String CityName = "";
}
