package com.e.ncfuadmission.ui.statements;

/**
 * One exam (EGE) result of step 5.
 */
class Step5Info {
    Integer DisciplineId;
    /**
     * Integer, so a mark not yet entered can stay null.
     */
    Integer Mark;
}
