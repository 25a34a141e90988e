/*
 * Wraps a list of declarations in one Serializable object, so the whole list can be passed where a
 * single Serializable value is expected.
 */
package com.e.ncfuadmission.ui.statements;

import com.e.ncfuadmission.utils.datamodels.Declaration;

import java.io.Serializable;
import java.util.List;

public class DeclarationList implements Serializable {

    List<Declaration> mDeclarationList;

    public DeclarationList(List<Declaration> mDeclarationList) {
        this.mDeclarationList = mDeclarationList;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
