/*
 * Builds a SingleSpinnerSearch by hand inside a bare AppCompatActivity and drives its dialog. The
 * listener stores the chosen item in chosen and sets cleared on clear. The test types a search
 * into the dialog and picks the one row left, then reopens the dialog and presses its neutral
 * button.
 */
package com.e.ncfuadmission.ui.components.multispinnerfilter;

import static com.e.ncfuadmission.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SingleSpinnerSearchTest {
    /**
     * Written by the listener and read by the asserts after each dialog action.
     */
    private KeyPairBoolData chosen;
    private boolean cleared;

    @Test
    public void searchNarrowsTheChoicesAndChoosingOrClearingTellsTheListener() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        SingleSpinnerSearch spinner = new SingleSpinnerSearch(activity);
        activity.setContentView(spinner);
        spinner.setSearchEnabled(true);
        spinner.setEmptyTitle("Speciality");
        spinner.setItems(Arrays.asList(new KeyPairBoolData(7, "Physics"), new KeyPairBoolData(9, "Law"),
                new KeyPairBoolData(12, "Applied physics")), new SingleSpinnerListener() {
            @Override
            public void onItemsSelected(KeyPairBoolData selectedItem) {
                chosen = selectedItem;
            }

            @Override
            public void onClear() {
                cleared = true;
            }
        });
        // With nothing chosen, the spinner shows the empty title.
        assertEquals("Speciality", spinner.getText().toString());

        spinner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The search ignores case. LAW keeps only Law, so Physics and Applied physics drop out.
        // Idling the main looper lets the filter's result reach the adapter.
        find(root, EditText.class).setText("LAW");
        ListView list = find(root, ListView.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered list is item 9, so the spinner's text becomes Law.
        shadowOf(list).performItemClick(0);
        assertEquals(9, chosen.getId());
        assertEquals("Law", spinner.getText().toString());

        spinner.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button clears the choice: onClear runs and the text goes back to the empty
        // title.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, cleared);
        assertEquals("Speciality", spinner.getText().toString());
    }

}
