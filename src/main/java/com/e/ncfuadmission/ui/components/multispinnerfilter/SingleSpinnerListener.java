package com.e.ncfuadmission.ui.components.multispinnerfilter;

/**
 * Told when a SingleSpinnerSearch's choice is made or cleared.
 */
public interface SingleSpinnerListener {
    /**
     * Receives the one chosen item.
     */
    void onItemsSelected(KeyPairBoolData selectedItem);

    /**
     * Called after the spinner's text is back to the empty title.
     */
    void onClear();
}
