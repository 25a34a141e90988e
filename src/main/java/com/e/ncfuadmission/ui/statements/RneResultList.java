/*
 * Wraps a list of RneResult in a single Serializable object that holds the list reference it was
 * given.
 */
package com.e.ncfuadmission.ui.statements;

import com.e.ncfuadmission.utils.datamodels.RneResult;

import java.io.Serializable;
import java.util.List;

public class RneResultList implements Serializable {
    List<RneResult> mRneResultList;

    public RneResultList(List<RneResult> rneResultList){
        mRneResultList = rneResultList;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
