/*
 * Wraps a list of contacts in a Serializable holder. Serializing it succeeds only if the list and
 * each Contact are serializable.
 */
package com.e.ncfuadmission.ui.contact;

import com.e.ncfuadmission.utils.datamodels.Contact;

import java.io.Serializable;
import java.util.List;

public class ContactList implements Serializable {
    public List<Contact> mContactList;

    public ContactList(List<Contact> contactList){
        this.mContactList = contactList;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
