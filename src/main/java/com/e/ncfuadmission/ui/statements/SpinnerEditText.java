package com.e.ncfuadmission.ui.statements;

import android.widget.EditText;
import android.widget.Spinner;

/**
 * Pairs a Spinner with the EditText used to search its entries.
 */
class SpinnerEditText {

    //класс, связывающий spinner с полем поиска по нему

    //сам spinner
    Spinner spinner;

    //EditText для поиска по spinner'у
    EditText editText;

    SpinnerEditText(Spinner spinner, EditText editText)
    {
        this.spinner = spinner;
        this.editText = editText;
    }
}
