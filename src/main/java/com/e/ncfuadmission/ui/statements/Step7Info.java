package com.e.ncfuadmission.ui.statements;

/**
 * Data for step 7.
 */
class Step7Info extends SelectionWithFileArray {
    //Поле для особых достижений
    Integer AchievementId = 0;
}
