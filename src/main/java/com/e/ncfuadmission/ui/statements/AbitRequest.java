/*
 * Plain holder for one applicant's request data: names, IsMale, birth date and place, identity
 * document, education document and photos, exam results, contacts, and two address groups, plus
 * Photo and Signature strings. Every field is public and starts as null, and nothing here
 * validates or fills them. A consumer must therefore treat any unset field as absent rather than
 * empty. Address parts come in two parallel sets of GeoObject fields, the Reg group and the Fact
 * group, each running from country down to apartment.
 */
package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;
import java.util.Calendar;

public class AbitRequest {
    public String Surname = null;
    public String Name = null;
    public String Patronymic = null;
    /**
     * This is a nullable Integer rather than a boolean, so null means unset and any numeric value
     * is stored unchecked.
     */
    public Integer IsMale = null;
    public Calendar DateOfBirth = null;
    public GeoObject Country = null;
    public GeoObject Region = null;
    public GeoObject District = null;
    public GeoObject City = null;
    public String Photo = null;
    public StandartObject Citizenship = null;
    public StandartObject DocType = null;
    public String DocSeries = null;
    public String DocNumber = null;
    public String DocWhoIssued = null;
    public Calendar DocDateIssued = null;
    public String DocDepartmentCode = null;
    public ArrayList<String> DocPhotos = null;
    public String Snils = null;
    public StandartObject EduDocType = null;
    public String EduDocSeries = null;
    public String EduDocNumber = null;
    public String EduDocWhoIssued = null;
    public Calendar EduDocDateIssued = null;
    public String EduDateEnd = null;
    public ArrayList<String> EduDocPhotos = null;
    public ArrayList<ExamResult> examResults = null;
    public Boolean Dormitory = null;
    public String Email = null;
    public ArrayList<String> Phone = null;
    public ArrayList<String> PhoneComment = null;
    public StandartObject Nationality = null;
    public StandartObject ForeignLanguage = null;
    public String WorkPlace = null;
    public GeoObject CountryReg = null;
    public GeoObject RegionReg = null;
    public GeoObject DistrictReg = null;
    public GeoObject CityReg = null;
    public GeoObject StreetReg = null;
    public GeoObject HouseReg = null;
    public GeoObject ApartmentReg = null;
    public GeoObject CountryFact = null;
    public GeoObject RegionFact = null;
    public GeoObject DistrictFact = null;
    public GeoObject CityFact = null;
    public GeoObject StreetFact = null;
    public GeoObject HouseFact = null;
    public GeoObject ApartmentFact = null;
    public String Signature = null;
}
