package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;

/**
 * Individual achievement and the score it adds.
 */
public class IAResult implements Serializable {

    public String iAName;
    /**
     * iAScore may be null; adding it to an int throws NullPointerException.
     */
    public Integer iAScore;

    public IAResult(String iAName, Integer iAScore) {
        this.iAName = iAName;
        this.iAScore = iAScore;
    }
}
