/*
 * Pairs an achievement StandartObject with a list of image path strings; both fields start as
 * null.
 */
package com.e.ncfuadmission.ui.statements;

import java.util.ArrayList;

public class AchievementResult {
    StandartObject achievement;
    ArrayList<String> imagePathArray;
}
