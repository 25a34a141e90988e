package com.e.ncfuadmission.utils.datamodels;

/**
 * Label and value of one detail row; the tag tells rows apart where labels repeat.
 */
public class KeyValue {

    public String key;
    public String value;
    /**
     * 0 until setTag is called, so rows that are never tagged all share 0.
     */
    private int tag;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
