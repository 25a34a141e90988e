/*
 * Checks that IntrantCalendarList narrows its entries to the selected education level, read back
 * through filterIntrantCalendarList, and that level 0 restores every entry in input order. One
 * list object serves all three selections, so each setter call has to rebuild the filtered result
 * from the full input, not from the previous result.
 */
package com.e.ncfuadmission.ui.home;

import static org.junit.Assert.assertEquals;

import com.e.ncfuadmission.utils.datamodels.IntrantCalendar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntrantCalendarListTest {

    @Test
    public void aLevelKeepsOnlyItsEntriesAndLevelZeroKeepsEveryEntryOnce() {
        IntrantCalendarList list = new IntrantCalendarList(Arrays.asList(
                new IntrantCalendar(3, "Master exams", "2026-08-05", 3, "Master"),
                new IntrantCalendar(200, "Level 200 exams", "2026-08-06", 1, "Level 200"),
                new IntrantCalendar(0, "Open day", "2026-06-01", 1, "All")), new ArrayList<>());
        // Before any level is set, only the Master entry passes the filter.
        assertEquals(Arrays.asList("Master exams"), names(list));

        // 200 lies outside the small Integer values that boxing shares
        list.setSelectedEducationLevelId(200);
        assertEquals(Arrays.asList("Level 200 exams"), names(list));

        list.setSelectedEducationLevelId(0);
        assertEquals(Arrays.asList("Master exams", "Level 200 exams", "Open day"), names(list));
    }

    /**
     * Copies names in filter order, so each assertion checks order as well as membership.
     */
    private static List<String> names(IntrantCalendarList list) {
        List<String> names = new ArrayList<>();
        for (IntrantCalendar entry : list.filterIntrantCalendarList) {
            names.add(entry.name);
        }
        return names;
    }
}
