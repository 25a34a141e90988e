/*
 * Pairs a file's name with its Guid string; both are empty when the object is built with no
 * arguments.
 */
package com.e.ncfuadmission.ui.statements;

class FileInfo {
    public FileInfo() {
    }
    public FileInfo(String Name, String Guid) {
        this.Name = Name;
        this.Guid = Guid;
    }

    String Name = "";
    String Guid = "";

}
