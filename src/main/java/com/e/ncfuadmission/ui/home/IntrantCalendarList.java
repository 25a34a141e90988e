/*
 * Keeps the full admission calendar and a filtered copy for one education level, and marks each
 * filtered entry as past, current or upcoming against a reference date. Changing the level runs
 * setFilter, which always ends by calling setCurrentDate, so marks are recomputed after every
 * filter change; setCurrentDate on its own only re-marks entries already filtered.
 */
package com.e.ncfuadmission.ui.home;

import com.e.ncfuadmission.ui.components.multispinnerfilter.KeyPairBoolData;
import com.e.ncfuadmission.utils.datamodels.IntrantCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class IntrantCalendarList implements Serializable {

    //Значение по умолчанию ID уровня образования
    public static final int DEFAULT_SELECTED_EL_ID = 3;
    List<IntrantCalendar> mIntrantCalendarList;
    List<KeyPairBoolData> mEducationLevelList;
    private Date currentDate;
    private Integer selectedEducationLevelId;
    /**
     * setFilter clears and refills this same list object rather than replacing it.
     */
    List<IntrantCalendar> filterIntrantCalendarList;


    public IntrantCalendarList(List<IntrantCalendar> mIntrantCalendarList, List<KeyPairBoolData> educationLevels) {
        this.mIntrantCalendarList = mIntrantCalendarList;
        mEducationLevelList = educationLevels;
        selectedEducationLevelId = DEFAULT_SELECTED_EL_ID;
        currentDate = Calendar.getInstance().getTime();
        // Runs the first filter pass; the fields above must be set first because setFilter reads
        // the full list and currentDate.
        setSelectedEducationLevelId(selectedEducationLevelId);
    }

    public void setCurrentDate(Date curDate) {
        currentDate = curDate;
        if(filterIntrantCalendarList == null)
            return;
        if (filterIntrantCalendarList.size() == 0)
            return;
        IntrantCalendar futureCalendar = null;
        for (IntrantCalendar intrantCalendar : filterIntrantCalendarList) {
            intrantCalendar.setCurrentDate(curDate);
            intrantCalendar.setCurrentDate(curDate);

            // Entries after the date get 3, entries before it get 1, and an entry equal to it
            // keeps 2. With dates Jan 1, Mar 1, Apr 1 and a date of Feb 1, the loop gives 1, 3, 3,
            // and the step below turns Mar 1 into 2.
            int value = 2;//текущая дата
            if (intrantCalendar.date.after(curDate)) {
                value = 3;
                if (futureCalendar == null)
                    futureCalendar = intrantCalendar;
            }
            if (intrantCalendar.date.before(curDate))
                value = 1;
            intrantCalendar.setDatePosition(value);
        }

        // The first later entry in list order is also marked 2, so two entries can hold 2 when one
        // equals the date.
        if (futureCalendar != null)
            futureCalendar.setDatePosition(2);
    }

    public void setSelectedEducationLevelId(Integer value) {
        selectedEducationLevelId = value;
        setFilter();
    }

    public Integer getSelectedEducationLevelId() {
        return selectedEducationLevelId;
    }

    public void setFilter() {
        if (filterIntrantCalendarList == null)
            filterIntrantCalendarList = new ArrayList<>();

        filterIntrantCalendarList.clear();
        // An id of 0 keeps every entry; any other id keeps only entries whose type equals it.
        if(selectedEducationLevelId == 0)
            filterIntrantCalendarList.addAll(mIntrantCalendarList);
        else
            filterIntrantCalendarList.addAll(mIntrantCalendarList.stream().filter(e -> selectedEducationLevelId.equals(e.type)).collect(Collectors.toList()));
        setCurrentDate(currentDate);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
