/*
 * Wraps a list of IAResult in one Serializable object; toString keeps Object's default
 * class-name-and-hash text.
 */
package com.e.ncfuadmission.ui.statements;

import com.e.ncfuadmission.utils.datamodels.IAResult;

import java.io.Serializable;
import java.util.List;

public class IAResultList implements Serializable {
    public IAResultList(List<IAResult> iaResultList){
        this.mIAResultList = iaResultList;
    }

    List<IAResult> mIAResultList;

    @Override
    public String toString() {
        return super.toString();
    }
}
