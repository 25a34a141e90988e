/*
 * Serializable wrapper holding one list of News items so the list travels as a single object.
 */
package com.e.ncfuadmission.ui.home;

import com.e.ncfuadmission.utils.datamodels.News;

import java.io.Serializable;
import java.util.List;

public class NewsList implements Serializable {


    List<News> mNewsList;

    public NewsList(List<News> newsList) {
        mNewsList = newsList;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
