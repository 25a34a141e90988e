/*
 * Holds the step 8 answers: two addresses, phone numbers, parents and contact fields, which start
 * as empty strings, zeros or false.
 */
package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

class Step8Info {
    Address RegAddress;
    Address FactAddress;
    ArrayList<PhoneNumber> PhoneNumbers;
    Boolean DormitoryRequest = false;
    String Email = "";
    String Snils = "";
    ArrayList<ParentInfo> ParentList;
    Integer LanguageId = 0;
    String PlaceOfWork = "";
    Integer NationaltyId = 0;
    Boolean IsFactAddressSameToRegAddress = false;
}
