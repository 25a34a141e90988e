/*
 * Extends the file-bearing selection with a Note string, empty by default.
 */
package com.e.ncfuadmission.ui.statements;

class ParentInfo extends SelectionWithFileArray {
    String Note = "";
}
