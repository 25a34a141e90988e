package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;

/**
 * Link to a document for applicants; href opens in the browser.
 */
public class Document implements Serializable {

    public String name;
    /**
     * Kept as the text it was given; nothing here checks that it is a URL.
     */
    public String href;

    public Document(String name, String href) {
        this.name = name;
        this.href = href;
    }
}
