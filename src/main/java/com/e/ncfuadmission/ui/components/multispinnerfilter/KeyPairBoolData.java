package com.e.ncfuadmission.ui.components.multispinnerfilter;

/**
 * One choice of a SingleSpinnerSearch: its id and the name shown.
 */
public class KeyPairBoolData {
    /**
     * The id is handed back to the listener with the chosen item. Search matches on the name.
     */
    private final int id;
    private final String name;

    public KeyPairBoolData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
