/*
 * Wraps a list of exam results in one Serializable object, so the whole list can be passed as a
 * single value.
 */
package com.e.ncfuadmission.ui.statements;

import com.e.ncfuadmission.utils.datamodels.ExResult;

import java.io.Serializable;
import java.util.List;

public class ExResultList implements Serializable {

    List<ExResult> mExResultList;



    public ExResultList(List<ExResult> mExResultList) {
        this.mExResultList = mExResultList;
    }



    @Override
    public String toString() {
        return super.toString();
    }
}
