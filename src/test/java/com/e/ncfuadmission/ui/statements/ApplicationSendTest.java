/*
 * Exercises sending from the application hub. fillAllNineSteps writes the nine step preference
 * stores and their validation flags, with real JPEG files on disk. ApplicationActivity's send
 * button then uploads each photo and posts the assembled application to StubServer, and
 * stubs.ApplicationSend collects the accepted applications and photo bytes. The tests check three
 * outcomes: a full send stores everything and clears the form; a missing photo is refused and the
 * form is kept; a failed upload or failed send shows the error and keeps the form. The photos
 * field records every file written and serves as the expected upload count.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.ui.statements.Form2Testing.prefs;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.ApplicationSend;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplicationSendTest {
    /**
     * Filled by photo() in creation order; its size also sets the next photo's colour.
     */
    private final List<File> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Each test starts from an empty form.
        Form2Testing.clearForm();
    }

    @Test
    public void aCompleteApplicationIsSentWithEveryPhotoOnceAndTheFormIsCleared() throws Exception {
        fillAllNineSteps();
        ApplicationActivity hub = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        // With all nine steps marked valid, sending is allowed.
        assertTrue(hub.findViewById(R.id.buttonSendRequest).isEnabled());

        hub.findViewById(R.id.buttonSendRequest).performClick();
        waitFor(() -> !ApplicationSend.applications.isEmpty());
        // The cleared step 9 store shows that clearing has run after a successful send.
        waitFor(() -> prefs("PrefStep9").getAll().isEmpty());

        assertEquals(View.VISIBLE, hub.findViewById(R.id.request_sendenCL).getVisibility());
        // each photo reached the stand-in once
        assertEquals(photos.size(), StubServer.requestsTo("/admission/UploadPhoto").size());
        // Each file's bytes are removed from the uploaded list once matched, so together with the
        // count check every photo was uploaded exactly once.
        List<String> uploaded = new ArrayList<>();
        ApplicationSend.photos.values().forEach(bytes -> uploaded.add(Arrays.toString(bytes)));
        for (File photo : photos) {
            assertTrue(photo.getName(), uploaded.remove(Arrays.toString(Files.readAllBytes(photo.toPath()))));
        }
        // the stored application holds all nine sections with their files
        JsonObject sent = ApplicationSend.applications.get(0);
        assertEquals(1, files(sent.getAsJsonObject("AbitCommonInfo")));
        // Two files, matching the two paths in PrefStep2's imagePathArray.
        assertEquals(2, files(sent.getAsJsonObject("AbitDocument")));
        assertEquals(1, files(sent.getAsJsonObject("AbitEduDocument")));
        JsonArray requests = sent.getAsJsonArray("AbitRequestsForEducation");
        assertEquals(2, requests.size());
        // The second request entry carries the single step 4 photo.
        assertEquals(1, files(requests.get(1).getAsJsonObject()));
        // 80 comes from the Score in PrefStep5's selectedExams.
        assertEquals(80, sent.getAsJsonArray("AbitEgeList").get(0).getAsJsonObject().get("Mark").getAsInt());
        JsonObject examination = sent.getAsJsonObject("AbitExamination");
        assertEquals(2, examination.get("ReasonId").getAsInt());
        // ReasonId is 2 from reasonId, and the two files come from imagePathArray and
        // imagePathArray2 of step 6.
        assertEquals(2, files(examination));
        assertEquals(1, files(sent.getAsJsonArray("AbitArchievements").get(0).getAsJsonObject()));
        JsonObject phone = sent.getAsJsonObject("AdditionalInfo").getAsJsonArray("PhoneNumbers").get(0).getAsJsonObject();
        // Each phone is paired with the comment at the same index, here "mobile".
        assertEquals("mobile", phone.get("Note").getAsString());
        // The single final file is the step 9 photo.
        assertEquals(1, sent.getAsJsonArray("FinalFilesArray").size());
        for (String step : new String[]{"PrefApplication", "PrefStep1", "PrefStep6"}) {
            assertTrue(step, prefs(step).getAll().isEmpty());
        }
    }

    @Test
    public void anApplicationWithoutTheApplicantPhotoIsRefusedAndKept() throws Exception {
        fillAllNineSteps();
        // both single photos were deleted after their steps were done
        prefs("PrefStep1").edit().remove("imagePath").commit();
        prefs("PrefStep9").edit().remove("imagePath").commit();
        ApplicationActivity hub = Robolectric.buildActivity(ApplicationActivity.class).setup().get();

        hub.findViewById(R.id.buttonSendRequest).performClick();
        TextView message = hub.findViewById(R.id.request_send_message);
        waitFor(() -> message.getText().toString().equals(hub.getString(R.string.send_request_error)));
        // Lets any delayed work after the error finish, so the checks below see the final state.
        Thread.sleep(2500);
        FormTesting.settle();

        assertTrue(ApplicationSend.applications.isEmpty());
        // The two removed photos were never uploaded, so 9 - 2 = 7 upload requests.
        assertEquals(photos.size() - 2, StubServer.requestsTo("/admission/UploadPhoto").size());
        // The form is kept: its validation flag and step data survive the refusal.
        assertTrue(prefs("PrefApplication").getBoolean("step9_validation", false));
        assertEquals("Иванов", prefs("PrefStep1").getString("surname", null));
    }

    @Test
    public void aFailedUploadOrSendingIsShownAndTheFormKept() throws Exception {
        fillAllNineSteps();
        // Every photo upload is answered with 503.
        StubServer.route("/admission/UploadPhoto", r -> new StubServer.Response(503, "text/plain", new byte[0]));
        sendShowsTheError();
        // After a failed upload, the application itself is never posted.
        assertTrue(StubServer.requestsTo("/admission/sendrequest").isEmpty());
        // the other uploads of that hub are still on their way: they end before the server is reset
        waitFor(() -> StubServer.requestsTo("/admission/UploadPhoto").size() == photos.size());

        // A new start gives a fresh request log and default routes, so the next counts cover only
        // the second attempt.
        StubServer.start();
        StubServer.route("/admission/sendrequest", r -> new StubServer.Response(500, "text/plain", new byte[0]));
        sendShowsTheError();
        // All nine photos upload again, and the one send attempt then fails with 500.
        assertEquals(photos.size(), StubServer.requestsTo("/admission/UploadPhoto").size());
        assertEquals(1, StubServer.requestsTo("/admission/sendrequest").size());
        assertEquals("Иванов", prefs("PrefStep1").getString("surname", null));
    }

    /** A new hub sends the stored form and shows that it was not sent. */
    private static void sendShowsTheError() {
        ApplicationActivity hub = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        hub.findViewById(R.id.buttonSendRequest).performClick();
        TextView message = hub.findViewById(R.id.request_send_message);
        waitFor(() -> message.getText().toString().equals(hub.getString(R.string.send_request_error)));
        // The loading overlay is hidden again once the error shows.
        assertEquals(View.GONE, hub.findViewById(R.id.load_layout).getVisibility());
    }

    /**
     * Counts the files attached to one section of the sent application.
     */
    private static int files(JsonObject section) {
        return section.getAsJsonArray("UploadedFilesArray").size();
    }

    /** A JPEG of its own colour in the app's files folder, as the steps write them. */
    private String photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The red channel is 20 times the number of earlier photos, so the nine photos get 0, 20 …
        // 160 and each one's bytes differ.
        bitmap.eraseColor(Color.rgb(20 * photos.size(), 100, 200));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 80 to a file named after its step.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        photos.add(file);
        return file.getPath();
    }

    /** The nine stores as steps 1-9 leave them when each was passed. */
    private void fillAllNineSteps() throws Exception {
        // Each step writes its fields and commits at once, so the hub sees them on creation.
        prefs("PrefStep1").edit().putString("surname", "Иванов").putString("name", "Иван").putString("patronymic", "Петрович")
                .putInt("isMale", 1).putString("dateOfBirth", "15.05.2003")
                .putInt("countryId", 1).putString("countryName", "Россия").putInt("cityId", 1000).putString("cityName", "Ставрополь")
                .putString("imagePath", photo("step1.jpg")).commit();
        prefs("PrefStep2").edit().putInt("citizenshipId", 1).putInt("docTypeId", 11).putString("serial", "0712")
                .putString("number", "123456").putString("whoIssued", "GU MVD").putString("issuedDate", "01.06.2017")
                .putString("departmentCode", "260001").putString("snils", "12345678901")
                .putString("imagePathArray", photo("step2_1.jpg") + "," + photo("step2_2.jpg")).commit();
        prefs("PrefStep3").edit().putInt("docTypeId", 3).putString("serial", "26").putString("number", "0001")
                .putString("whoIssued", "School 5").putString("issuedDate", "25.06.2020").putString("edDateEnd", "2020")
                .putString("imagePathArray", photo("step3_1.jpg")).commit();
        prefs("PrefStep4").edit().putString("imagePathArray", photo("step4_1.jpg")).commit();
        // Exams are stored as JSON text, each with a score and a subject of Id and Name.
        prefs("PrefStep5").edit().putString("selectedExams", "[{\"Score\":80,\"Subject\":{\"Id\":1,\"Name\":\"Mathematics\"}}]")
                .putString("choseExams", "[]").commit();
        prefs("PrefStep6").edit().putBoolean("entranceTestsRight", true).putInt("reasonId", 2).putInt("languageId", 1)
                .putString("selectedDiscipline", "[{\"Id\":12,\"Name\":\"Physics\"}]").putBoolean("specialCondition", true)
                .putString("selectedSpecialConditionDiscipline", "[{\"Id\":14,\"Name\":\"Russian language\"}]")
                .putString("imagePathArray", photo("step6_1.jpg")).putString("imagePathArray2", photo("step6.2_1.jpg")).commit();
        prefs("PrefStep7").edit().putString("achievements",
                "[{\"achievement\":{\"Id\":21,\"Name\":\"Gold medal\"},\"imagePathArray\":[\"" + photo("step7.0_1.jpg") + "\"]}]")
                .putInt("achievementCount", 1).commit();
        prefs("PrefStep8").edit().putString("email", "ivanov@mail.ru").putBoolean("emailRepeat", true)
                .putInt("countryRegId", 1).putString("countryRegName", "Россия").putInt("cityRegId", 1000)
                .putString("cityRegName", "Ставрополь").putBoolean("addressMatches", true)
                .putString("phones", "[\"+79001234567\"]").putString("comments", "[\"mobile\"]")
                .putInt("nationalityId", 31).putInt("foreignLanguageId", 42).commit();
        prefs("PrefStep9").edit().putString("imagePath", photo("step9.jpg")).commit();
        android.content.SharedPreferences.Editor application = prefs("PrefApplication").edit();
        // Flags step1_validation to step9_validation mark every step as passed.
        for (int step = 1; step <= 9; step++) {
            application.putBoolean("step" + step + "_validation", true);
        }
        application.commit();
    }
}
