package com.e.ncfuadmission.ui.statements;

/**
 * Pairs an exam id with a flag that says whether it uses the remote platform.
 */
class SpecialConditionDiscipline {

    //разработан класс для хранения данных об специальных условиях
    //данные представлены в формате
    //id, RemoteExam

    //id экзамена
    Integer DisciplineId;

    //признак дистанционной платформы
    Boolean RemoteExam;

    public SpecialConditionDiscipline(Integer DisciplineId, Boolean RemoteExam) {
        this.DisciplineId = DisciplineId;
        this.RemoteExam = RemoteExam;
    }
}
