/*
 * Robolectric tests for the seventh form step's achievement list: the add dialog takes an
 * achievement chosen by name plus a photo, rows are removed by a left swipe, and Next writes the
 * list as JSON under PrefStep7's achievements key along with the step7_validation flag. Each test
 * starts the stub server and clears the form, and open() waits until the loading layout is no
 * longer visible.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.ui.statements.Form2Testing.prefs;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Step7ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Form2Testing.clearForm();
    }

    @Test
    public void achievementsAreAddedWithPhotosSwipedAwayAndSaved() throws Exception {
        Step7_ApplicationActivity step = open();
        add(step, "Gold medal", "medal.png");
        add(step, "Volunteer work", "volunteer.png");
        RecyclerView list = step.findViewById(R.id.achievement_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // Removing row 0 drops the first achievement added, so the one left is the second, saved
        // with achievement Id 24.
        swipeLeft(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        step.findViewById(R.id.buttonToStep8).performClick();

        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        // The saved JSON is parsed as a tree, because only a few fields of each entry are checked.
        JsonArray saved = JsonParser.parseString(prefs("PrefStep7").getString("achievements", "")).getAsJsonArray();
        assertEquals(1, saved.size());
        JsonObject achievement = saved.get(0).getAsJsonObject();
        assertEquals(24, achievement.getAsJsonObject("achievement").get("Id").getAsInt());
        // Each entry keeps its photo as a path in imagePathArray, pointing to a non-empty file.
        assertTrue(new File(achievement.getAsJsonArray("imagePathArray").get(0).getAsString()).length() > 0);
        // the photos are not copied into the public gallery
        assertTrue(shadowOf(step.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(prefs("PrefApplication").getBoolean("step7_validation", false));
        // the achievements were asked for the campaigns chosen in step 4
        StubServer.Request asked = StubServer.requestsTo("/Admission/GetAbitArchievements").get(0);
        assertEquals("1", asked.parts().get(1).text());
        assertEquals("2", asked.parts().get(2).text());
    }

    @Test
    public void anAchievementWithoutPhotoIsNotAdded() throws Exception {
        Step7_ApplicationActivity step = open();
        step.findViewById(R.id.add_achievement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Form2Testing.select(dialog.findViewById(R.id.achievement_spinner), "Gold medal");
        // Without a photo the dialog's add button leaves the dialog open and adds nothing to the
        // list.
        dialog.findViewById(R.id.add_achievement).performClick();

        assertTrue(dialog.isShowing());
        assertEquals(0, ((RecyclerView) step.findViewById(R.id.achievement_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aListThatFailsToLoadLeavesTheSavedAchievementsToKeep() {
        // One achievement with an empty photo array is saved before the step opens, to test that
        // it is kept when the list fails to load.
        prefs("PrefStep7").edit().putString("achievements", "[{\"achievement\":{\"Id\":21,\"Name\":\"Gold medal\"},\"imagePathArray\":[]}]").commit();
        StubServer.setDown(true);
        Step7_ApplicationActivity step = open();
        assertEquals(step.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());

        step.findViewById(R.id.add_achievement).performClick();
        step.findViewById(R.id.buttonToStep8).performClick();

        assertTrue(step.isFinishing());
        // The step finishes with the earlier entry still saved instead of writing an empty list.
        assertEquals(1, JsonParser.parseString(prefs("PrefStep7").getString("achievements", "")).getAsJsonArray().size());
    }

    private static Step7_ApplicationActivity open() {
        Step7_ApplicationActivity step = Robolectric.buildActivity(Step7_ApplicationActivity.class).setup().get();
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        return step;
    }

    private static void add(Step7_ApplicationActivity step, String name, String photo) throws Exception {
        step.findViewById(R.id.add_achievement).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FormTesting.settle();
        Spinner spinner = dialog.findViewById(R.id.achievement_spinner);
        Form2Testing.select(spinner, name);
        // The photo arrives under request code 2 while the dialog is still open, and only then is
        // the dialog's add button pressed.
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, photo));
        dialog.findViewById(R.id.add_achievement).performClick();
        // The dialog closes only when an achievement and a photo are both given.
        assertTrue(!dialog.isShowing());
        FormTesting.settle();
    }

    /** Ends a left swipe on the row as the list's ItemTouchHelper does. */
    private static void swipeLeft(RecyclerView list, int position) throws Exception {
        // The helper is taken as the list's first item decoration, so any decoration added before
        // it would break this cast.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        FormTesting.settle();
    }
}
