/*
 * Holds one address suggestion parsed from the lookup response: its Id, display Name and TreeKey.
 */
package com.e.ncfuadmission.ui.statements;

public class GeoObject {
    public Integer Id;
    public String TreeKey;
    public String Name;

    public GeoObject() {
    }

    public GeoObject(Integer id, String name, String treeKey) {
        this.Id = id;
        this.Name = name;
        this.TreeKey = treeKey;
    }
}
