/*
 * Wraps a list of ECampusRequest in one Serializable item, so a delegate list can show a whole
 * request list at a single position.
 */
package com.e.ncfuadmission.ui.statements;

import com.e.ncfuadmission.utils.datamodels.ECampusRequest;

import java.io.Serializable;
import java.util.List;

public class RequestsList implements Serializable {
    List<ECampusRequest> mECampusRequest;

    public RequestsList(List<ECampusRequest> mECampusRequestList){
        mECampusRequest = mECampusRequestList;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
