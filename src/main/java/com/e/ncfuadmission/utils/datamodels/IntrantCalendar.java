/*
 * Stores one calendar entry whose date arrives as a yyyy-MM-dd string and is parsed once in the
 * constructor. Three of its getters render that date with SimpleDateFormat in the default locale,
 * and each falls back to Date.toString() if formatting throws. The static getEducationLevelId maps
 * an educationLevel and educationBase pair to a numeric id and uses no instance state.
 */
package com.e.ncfuadmission.utils.datamodels;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntrantCalendar implements Serializable {

    public Integer type;
    public String name;
    public Date date;
    public Integer level;
    public String levelName;

    private int datePosition;
    private Date currentDate ;

    public IntrantCalendar(Integer type, String name, String date, Integer level, String levelName) {
        this.type = type;
        this.name = name;
        // getDate never returns null, so the getters below can dereference date.
        this.date = getDate(date);
        this.level = level;
        this.levelName = levelName;
        this.currentDate = Calendar.getInstance().getTime();

    }

    public String getDayOdDate() {
        String strDate = date.toString();
        try {
            // The 'dd' pattern pads to two digits, so day five yields "05".
            strDate = new SimpleDateFormat("dd").format(date);
        } catch (Throwable ignored) {
        }
        return strDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }


    public String getCMonthOdDate() {
        String strDate = date.toString();
        try {
            // 'MMM' gives the abbreviated month name, so the text depends on the device language.
            strDate = new SimpleDateFormat("MMM").format(date);
        } catch (Throwable ignored) {
        }
        return strDate;
    }

    // Falls back to the current date if the string can't be parsed
    private Date getDate(String date) {
        // A null or unparseable string keeps this construction-time value; parse also ignores text
        // after a valid date prefix, so a trailing time part is dropped.
        Date dateTemp = new Date();
        try {
            dateTemp = new SimpleDateFormat("yyyy-MM-dd"
            ).parse(date);

        } catch (Throwable  e) {
        }
        return dateTemp;
    }

    public int getDatePosition() {
        return datePosition;
    }

    public void setDatePosition(int datePosition) {
        this.datePosition = datePosition;
    }

    public String getСDate() {
        String strDate = date.toString();
        try {
            strDate = new SimpleDateFormat("EEE, d MMM yyyy").format(date);
        } catch (Throwable ignored) {
        }
        return strDate;
    }


    public static Integer getEducationLevelId(Integer educationLevel, Integer educationBase) {
        // Stays null when no rule matches, e.g. level 13 with base 3; the levels all differ, so at
        // most one branch assigns. Example: level 4, base 2 gives 8. Unboxing in == means a null
        // educationLevel throws NullPointerException, as does a null educationBase once
        // educationLevel is 13, 3, 4, 15, 6 or 22.
        Integer id = null;


        //В графике приёма документов ID из api всё по сдучаю


        //ID 2          специалитет учёба
        if (educationLevel == 2)
            id = 1;



        //ID 13         бакалавр
        if (educationLevel == 13 && educationBase == 1)
            id = 2;

        if (educationLevel == 13 && educationBase == 2)
            id = 7;



        //ID 3 или 4    магистранутра
        if ((educationLevel == 3 || educationLevel == 4) && educationBase == 1)
            id = 3;

        if ((educationLevel == 3 || educationLevel == 4) && educationBase == 2)
            id = 8;



        //ID 15         специалитет коллеж
        if (educationLevel == 15 && educationBase == 1)
            id = 4;

        if (educationLevel == 15 && educationBase == 2)
            id = 9;


        //ID 6         Бакалавр ВПО/СПО (колледж ВПО)
        if (educationLevel == 6 && educationBase == 1)
            id = 5;

        if (educationLevel == 6 && educationBase == 2)
            id = 10;

        //ID 22         специалитет ВПО
        if (educationLevel == 22 && educationBase == 1)
            id = 6;

        if (educationLevel == 22 && educationBase == 2)
            id = 11;


        return id;
    }

    @Override
    public String toString() {
        // Only type is dereferenced, so a null type throws NullPointerException while other null
        // fields print "null".
        return "IntrantCalendar{" +
                ", type=\'" + type.toString() + '\'' +
                ", name=\'" + name + '\'' +
                ", date=\'" + date + '\'' +
                ", level=\'" + level + '\'' +
                ", levelName=\'" + levelName + '\'' +
                '}';
    }
}
