/*
 * Keeps one placeholder string, set once in the constructor, and exposes it through getText as
 * read-only LiveData.
 */
package com.e.ncfuadmission.ui.lists;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ListsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ListsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is lists fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
