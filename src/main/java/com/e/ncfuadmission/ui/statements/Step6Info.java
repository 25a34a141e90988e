package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

class Step6Info extends SelectionWithFileArray {
    /**
     * Whether entrance exams must be taken.
     */
    Boolean NeedExamination = false;
    //Причина сдачи вступительных испытаний↓
    Integer ReasonId = 0;
    /**
     * Disciplines chosen for the entrance exams.
     */
    ArrayList<SpecialConditionDiscipline> DisciplinesForExam;
    //Язык вступительных испытаний↓
    Integer ExamsLanguageId = 0;
    //Необходимость в особых условиях
    Boolean NeedSpecialConditions = false;
    /**
     * Disciplines for which special conditions are requested.
     */
    ArrayList<SpecialConditionDiscipline> SpecialConditionsDisciplines;
}
