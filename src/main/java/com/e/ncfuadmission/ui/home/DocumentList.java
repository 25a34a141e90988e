/*
 * Wraps a list of documents so it can sit as one item in the home list, where HomeDDelegateAdapter
 * claims items of this type.
 */
package com.e.ncfuadmission.ui.home;

import com.e.ncfuadmission.utils.datamodels.Document;

import java.io.Serializable;
import java.util.List;

public class DocumentList implements Serializable {

    List<Document> mDocumentList;

    public DocumentList(List<Document> documentList) {
        this.mDocumentList = documentList;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
