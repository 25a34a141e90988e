package com.e.ncfuadmission.ui.statements;

/**
 * Pairs a specialty id with a profile id.
 */
class SpecialtyInfo {

    //разработан класс для хранения специальностей
    //и профилей
    //данные представлены в формате
    //id_специальности, id_профиля


    //ссылки на id специальности и id профиля
    public Integer SpecialtyId;
    public Integer ProfileId;

    public SpecialtyInfo(Integer SpecialtyId, Integer ProfileId){
        this.SpecialtyId = SpecialtyId;
        this.ProfileId = ProfileId;
    }
}
