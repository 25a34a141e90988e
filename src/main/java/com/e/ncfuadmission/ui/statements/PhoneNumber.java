/*
 * Holds a phone number and its note, both set by the constructor.
 */
package com.e.ncfuadmission.ui.statements;

class PhoneNumber {
    String Number = "";
    String Note = "";

    public PhoneNumber(String number, String note){
        Number = number;
        Note = note;
    }
}
