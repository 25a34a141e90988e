package com.e.ncfuadmission.ui.statements;

/**
 * Holds the text of a special condition in addition to the selection and files inherited from
 * SelectionWithFileArray.
 */
class SpecialConditionReason extends SelectionWithFileArray {

    //разработан класс для хранения данных об специальных условиях
    //данные представлены в формате
    //id, name, реквизиты документа

    //строчное представление специального условия
    String Reason;

    public SpecialConditionReason(){
        // Starts as an empty string rather than null.
        Reason="";
    }
}
