/*
 * Robolectric tests for the first form step, which collects name, gender, birth date, birth
 * country and city, and a photo. When the step passes, it stores these in the "PrefStep1"
 * preferences and sets "step1_validation" in "PrefApplication". Before each test a stub server is
 * started and FormTesting.clearForm is called. The country and city fields fetch their suggestions
 * from that server, so the helpers wait for results instead of assuming they are already there.
 * FormHub opens a step, takes it back when it finishes, and lets the test check how the step is
 * marked and which step comes next. The camera helpers at the end are reused by the tests of steps
 * 2, 3 and 4.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.e.ncfuadmission.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Consumer;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Step1ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        FormTesting.clearForm();
    }

    @Test
    public void personalDataWithBirthPlaceAndPhotoIsSavedAndTheHubMarksItAndOpensStep2() throws Exception {
        FormHub hub = new FormHub();
        Step1_ApplicationActivity step = hub.open(1, Step1_ApplicationActivity.class);
        ((EditText) step.findViewById(R.id.surname)).setText("Иванов");
        ((EditText) step.findViewById(R.id.name)).setText("Иван");
        ((EditText) step.findViewById(R.id.patronymic)).setText("Петрович");
        // Tapping the man option is what makes isMale read 1 in the saved preferences below.
        step.findViewById(R.id.man).performClick();

        step.findViewById(R.id.dateOfBirthEdit).performClick();
        // The click shows a DatePickerDialog, taken from Robolectric's record of shown dialogs;
        // confirming it with the positive button writes the date back into the field.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at zero, so MAY is 4 here, yet it is saved as "15.05.2003": day
        // and month are zero-padded and separated by dots.
        picker.updateDate(2003, Calendar.MAY, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        FormTesting.settle();

        choose(step, R.id.country, "рос", "Россия");
        // The city field must be enabled once a country has been chosen, and the assertion runs
        // right after that choice.
        assertTrue(step.findViewById(R.id.city).isEnabled());
        choose(step, R.id.city, "Ставро", "Ставрополь");

        // A picked-photo result under request code 2 must hide the photo button layout, as the
        // next line checks.
        step.onActivityResult(2, Activity.RESULT_OK, FormTesting.pickedPhoto(step, "face.png"));
        assertEquals(View.INVISIBLE, step.findViewById(R.id.photoButtonLayout).getVisibility());

        step.findViewById(R.id.buttonToStep2).performClick();

        // Finishing with RESULT_OK is how the step reports that its data passed the checks.
        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = step.getSharedPreferences("PrefStep1", Context.MODE_PRIVATE);
        assertEquals("Иванов", saved.getString("surname", null));
        assertEquals("Петрович", saved.getString("patronymic", null));
        assertEquals(1, saved.getInt("isMale", 0));
        assertEquals("15.05.2003", saved.getString("dateOfBirth", null));
        // countryId 1 and the city's tree key come from the stub server's entries, not from the
        // typed fragments.
        assertEquals(1, saved.getInt("countryId", 0));
        assertEquals("Ставрополь", saved.getString("cityName", null));
        assertEquals("1.10.1000", saved.getString("cityTreeKey", null));
        // The stored path must name a file with content, not just be recorded.
        assertTrue(new File(saved.getString("imagePath", "")).length() > 0);
        // The default is false, so the assertion passes only if true was actually written.
        assertTrue(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step1_validation", false));
        // the city was searched below the chosen country
        assertTrue(StubServer.requestsTo("/admission/FindAddressPart").stream()
                .anyMatch(r -> r.text().contains("part=4") && r.text().contains("TreeKey=1")));

        // Handing the finished step back must make the hub mark step 1 done and then lead on to
        // step 2.
        hub.back(step);
        assertTrue(hub.markedDone(1));
        hub.next(2, Step2_ApplicationActivity.class);
    }

    @Test
    public void aRestoredStepPassesWithNamesAndBirthPlacesAsTheyAreWritten() throws Exception {
        Step1_ApplicationActivity step = Robolectric.buildActivity(Step1_ApplicationActivity.class).setup().get();
        // This first instance only supplies a context for creating the photo file and writing
        // preferences; the step under test is built after the commit.
        String photo = FormTesting.pickedPhoto(step, "face.png").getData().getPath();
        // The stored names contain ё, and the district name has a dot, a hyphen and a digit; the
        // step must accept them exactly as written. commit writes synchronously, so the next
        // activity sees them.
        step.getSharedPreferences("PrefStep1", Context.MODE_PRIVATE).edit()
                .putString("surname", "Семёнова").putString("name", "Алёна").putString("patronymic", "Артёмовна")
                .putInt("isMale", 2).putString("dateOfBirth", "15.05.2003")
                .putString("countryName", "Россия").putInt("countryId", 1).putString("countryTreeKey", "1")
                .putString("cityName", "Королёв").putInt("cityId", 5000).putString("cityTreeKey", "1.50.5000")
                .putString("districtName", "г.о. Мытищи-2").putString("imagePath", photo)
                .commit();
        // A fresh activity reads the committed preferences when it is created.
        step = Robolectric.buildActivity(Step1_ApplicationActivity.class).setup().get();

        // No field is touched, so the step can finish only if the restored values alone pass
        // validation.
        step.findViewById(R.id.buttonToStep2).performClick();

        assertTrue(step.isFinishing());
    }

    @Test
    public void birthDatePickerOpensEighteenYearsBackUntilADateIsSaved() {
        Step1_ApplicationActivity step = Robolectric.buildActivity(Step1_ApplicationActivity.class).setup().get();
        step.findViewById(R.id.dateOfBirthEdit).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // With no saved date, the picker opens exactly 18 years before the current year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, picker.getDatePicker().getYear());

        step.getSharedPreferences("PrefStep1", Context.MODE_PRIVATE).edit().putString("dateOfBirth", "15.05.2003").commit();
        step = Robolectric.buildActivity(Step1_ApplicationActivity.class).setup().get();
        step.findViewById(R.id.dateOfBirthEdit).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Once a date is stored, the picker opens on that date instead, here 2003 and MAY.
        assertEquals(2003, picker.getDatePicker().getYear());
        assertEquals(Calendar.MAY, picker.getDatePicker().getMonth());
    }

    @Test
    public void emptySurnameMissingGenderAndPhotoKeepTheStepOpenWithTheirErrors() {
        FormHub hub = new FormHub();
        Step1_ApplicationActivity step = hub.open(1, Step1_ApplicationActivity.class);
        ((EditText) step.findViewById(R.id.name)).setText("Иван");
        ((EditText) step.findViewById(R.id.patronymic)).setText("Петрович");

        step.findViewById(R.id.buttonToStep2).performClick();

        // Validation fails, so the step stays open and shows the correct_mistakes banner.
        assertFalse(step.isFinishing());
        assertEquals(View.VISIBLE, step.findViewById(R.id.correct_mistakes).getVisibility());
        // errorBelow reads the TextView placed right after a field: the empty surname gets the
        // required message, while the filled name gets none.
        assertEquals(step.getString(R.string.required), Step2ApplicationActivityTest.errorBelow(step.findViewById(R.id.surname)));
        assertEquals(null, Step2ApplicationActivityTest.errorBelow(step.findViewById(R.id.name)));
        // The gender and photo errors sit after their layouts, which textAfter finds in any
        // ViewGroup.
        assertEquals(step.getString(R.string.select_gender), Step3ApplicationActivityTest.textAfter(step.findViewById(R.id.genderLayout)));
        assertEquals(step.getString(R.string.select_photo), Step3ApplicationActivityTest.textAfter(step.findViewById(R.id.image_constraint_layout)));
        SharedPreferences saved = step.getSharedPreferences("PrefStep1", Context.MODE_PRIVATE);
        // Even a failed check stores what was typed, so the name is saved although the step stays
        // open.
        assertEquals("Иван", saved.getString("name", null));
        // The default is true, so only a written false passes.
        assertFalse(step.getSharedPreferences("PrefApplication", Context.MODE_PRIVATE).getBoolean("step1_validation", true));

        // the applicant leaves the step unfinished: the hub marks it wrong and opens nothing
        step.finish();
        hub.back(step);
        assertTrue(hub.markedWrong(1));
        // No activity was started from the hub's activity, so the hub opened nothing after the
        // unfinished step.
        assertEquals(null, shadowOf(hub.activity).getNextStartedActivityForResult());
    }

    @Test
    public void aPhotoTakenWhileTheStepWasRecreatedIsKeptAndLeavesNoCopyInTheGallery() throws Exception {
        ActivityController<Step1_ApplicationActivity> controller = Robolectric.buildActivity(Step1_ApplicationActivity.class).setup();
        // The camera is opened and the step recreated before any result comes back, so the result
        // below reaches a new instance that did not start the camera itself.
        Uri entry = photoFromTheCameraAcrossARecreation(controller, step -> step.openCamera(null));
        Step1_ApplicationActivity step = controller.get();

        // The camera result arrives with null data, so the photo has to be read from the gallery
        // entry that was handed to the camera.
        step.onActivityResult(1, Activity.RESULT_OK, null);

        String saved = step.getSharedPreferences("PrefStep1", Context.MODE_PRIVATE).getString("imagePath", "");
        assertTrue(new File(saved).length() > 0);
        assertEquals(View.INVISIBLE, step.findViewById(R.id.photoButtonLayout).getVisibility());
        assertNoGalleryCopy(step, entry);
    }

    @Test
    public void aFilteringPassLeavesTheSuggestionsOfThePreviousPassAsTheyWere() throws Exception {
        // Two places with tree keys "1" and "2"; the fragment "рос" matches only the first.
        ArrayList<GeoObject> places = new ArrayList<>(Arrays.asList(new GeoObject(1, "Россия", "1"), new GeoObject(2, "Беларусь", "2")));
        GeoObjectArrayAdapter adapter = new GeoObjectArrayAdapter(RuntimeEnvironment.getApplication(), R.layout.application_list_item, places);
        // performFiltering and publishResults are protected on Filter, so they are looked up on
        // the filter's own class and opened by reflection; publishResults is declared with the
        // type that performFiltering returns.
        Method filtering = adapter.nameFilter.getClass().getDeclaredMethod("performFiltering", CharSequence.class);
        Method publishing = adapter.nameFilter.getClass().getDeclaredMethod("publishResults", CharSequence.class,
                filtering.getReturnType());
        filtering.setAccessible(true);
        publishing.setAccessible(true);

        // The results of this first pass are kept back and not published yet.
        Object russia = filtering.invoke(adapter.nameFilter, "рос");
        // the user types on: the filter's thread runs the next pass before the first one is published
        filtering.invoke(adapter.nameFilter, "бел");
        // The older results are published after a newer pass has run. The adapter must still show
        // that pass's single match, which holds only if the second pass left untouched the list
        // the first result refers to.
        publishing.invoke(adapter.nameFilter, "рос", russia);

        assertEquals(1, adapter.getCount());
        assertEquals("Россия", adapter.getItem(0).Name);
    }

    /**
     * Opens the camera of a step, lets the camera app write a photo into the gallery entry it was given, and
     * recreates the step meanwhile (as the system may while the camera app is in front); returns that entry.
     */
    static <T extends Activity> Uri photoFromTheCameraAcrossARecreation(ActivityController<T> controller, Consumer<T> openCamera) throws Exception {
        // Both permissions are granted up front, so the step can launch the camera instead of
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T step = controller.get();
        openCamera.accept(step);
        // The camera intent carries, under EXTRA_OUTPUT, the gallery Uri the photo is to be
        // written to; the step later reads the photo back from that Uri.
        Uri entry = shadowOf(step).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(FormTesting.pickedPhoto(step, "camera.png").getData().getPath());
        // Each read of the entry opens a new stream on the test image, as if the camera app had
        // written it there; a missing file fails the test with an AssertionError.
        shadowOf(step.getContentResolver()).registerInputStreamSupplier(entry, () -> {
            try {
                return new FileInputStream(photo);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // Recreation comes after the camera was started and before the result, and callers then
        // deliver the result to controller.get(), which is the new instance.
        controller.recreate();
        return entry;
    }

    /** The camera's entry was the only one made in the gallery, and it is gone once the photo was read. */
    static void assertNoGalleryCopy(Activity step, Uri entry) {
        assertEquals(1, shadowOf(step.getContentResolver()).getInsertStatements().size());
        assertTrue(shadowOf(step.getContentResolver()).getDeletedUris().contains(entry));
    }

    private static void choose(Activity step, int id, String typed, String name) {
        AutoCompleteTextView field = step.findViewById(id);
        field.setText(typed);
        // Suggestions arrive from the stub server after typing, so the helper waits until the
        // dropdown shows and holds at least one entry.
        waitFor(() -> field.isPopupShowing() && field.getAdapter().getCount() > 0);
        // The first suggestion must already be the expected name before it is tapped.
        assertEquals(name, ((GeoObject) field.getAdapter().getItem(0)).Name);
        // a tap on the first entry of the dropdown
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
        // Choosing an entry replaces the typed fragment with the full name.
        assertEquals(name, field.getText().toString());
    }
}
