/*
 * Drives the eighth application step against a local stub server and checks what lands in the
 * "PrefStep8" preferences: the registration and actual address, email, phones with their comments,
 * nationality, foreign language and work place, plus the step's flag in "PrefApplication". Each
 * test builds the activity through open(), which waits for the loading overlay to go away. It then
 * either fills fields or restores them from preferences written before the activity is built, and
 * presses the button to step 9. Address fields are filled only through choose(), which types a
 * prefix, waits for the server's suggestions and commits the first one. The saved ids are
 * therefore those of the picked suggestions, not of the typed text.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.ui.statements.Form2Testing.prefs;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.e.ncfuadmission.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Step8ApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity is built because open() waits on the lists the
        // activity loads from it; the test with the server down shows what happens without them.
        StubServer.start();
        Form2Testing.clearForm();
    }

    @Test
    public void addressContactsNationalityAndLanguageAreSaved() {
        Step8_ApplicationActivity step = open();
        View registration = step.findViewById(R.id.registration_address_layout);
        chooseAddress(registration);
        // Ticking "matches" hides the actual address block (GONE), so only the registration
        // address is checked, and addressMatches is later saved as true.
        step.findViewById(R.id.registration_address_matchesCheckBox).performClick();
        assertEquals(View.GONE, step.findViewById(R.id.address_include).getVisibility());
        ((EditText) step.findViewById(R.id.email)).setText("ivanov@mail.ru");
        ((EditText) step.findViewById(R.id.email_repeat)).setText("ivanov@mail.ru");
        ((EditText) step.findViewById(R.id.generalPhone)).setText("+79001234567");
        ((EditText) step.findViewById(R.id.generalPhoneComment)).setText("mobile");
        // nationality and foreign language are required
        step.findViewById(R.id.buttonToStep9).performClick();
        // This first press must leave the step open because nationality and foreign language are
        // still unset.
        assertFalse(step.isFinishing());
        // Form2Testing.select picks the spinner item whose text is given; the ids 31 and 42
        // asserted below are the ones that come back with these names.
        Form2Testing.select(step.findViewById(R.id.nationality), "Russian");
        Form2Testing.select(step.findViewById(R.id.foreignLanguage), "German");
        ((EditText) step.findViewById(R.id.work_place)).setText("School 5");

        step.findViewById(R.id.buttonToStep9).performClick();

        // Finishing with RESULT_OK is how the step reports success to the activity that opened it.
        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
        SharedPreferences saved = prefs("PrefStep8");
        // The saved ids come from the picked suggestions: country 1 and house 100000, while city,
        // street and apartment are also kept by name ("Ставрополь", "Пушкина", "15").
        assertEquals(1, saved.getInt("countryRegId", 0));
        assertEquals("Ставрополь", saved.getString("cityRegName", null));
        assertEquals("Пушкина", saved.getString("streetRegName", null));
        assertEquals(100000, saved.getInt("houseRegId", 0));
        assertEquals("15", saved.getString("apartmentRegName", null));
        assertTrue(saved.getBoolean("addressMatches", false));
        assertEquals("ivanov@mail.ru", saved.getString("email", null));
        // Phones and their comments are stored as two parallel JSON string arrays, so entry i of
        // "comments" belongs to entry i of "phones".
        assertEquals("[\"+79001234567\"]", saved.getString("phones", null));
        assertEquals("[\"mobile\"]", saved.getString("comments", null));
        assertEquals(31, saved.getInt("nationalityId", 0));
        assertEquals(42, saved.getInt("foreignLanguageId", 0));
        assertEquals("School 5", saved.getString("workPlace", null));
        // The step's pass flag lives in a separate "PrefApplication" file, not beside the step's
        // own values.
        assertTrue(prefs("PrefApplication").getBoolean("step8_validation", false));
        // houses were searched below the chosen city
        assertTrue(StubServer.requestsTo("/admission/FindAddressPart").stream()
                .anyMatch(r -> r.text().contains("part=6") && r.text().contains("TreeKey=1.10.1000")));
    }

    @Test
    public void aRestoredFormSavesWhatIsOnScreen() {
        // Each tree key extends its parent's key by one dot-separated segment. For example, the
        // house key "1.10.1000.10000.100000" is the street key "1.10.1000.10000" plus ".100000",
        // so the restored levels form one chain under country "1".
        prefs("PrefStep8").edit()
                .putString("countryRegName", "Россия").putInt("countryRegId", 1).putString("countryRegTreeKey", "1")
                .putString("cityRegName", "Ставрополь").putInt("cityRegId", 1000).putString("cityRegTreeKey", "1.10.1000")
                .putString("streetRegName", "Пушкина").putInt("streetRegId", 10000).putString("streetRegTreeKey", "1.10.1000.10000")
                .putString("houseRegName", "12").putInt("houseRegId", 100000).putString("houseRegTreeKey", "1.10.1000.10000.100000")
                .putString("apartmentRegName", "5").putInt("apartmentRegId", 7).putString("apartmentRegTreeKey", "1.10.1000.10000.100000.7")
                .putBoolean("addressMatches", true)
                .putInt("nationalityId", 31).putString("nationalityName", "Russian")
                .putInt("foreignLanguageId", 42).putString("foreignLanguageName", "German")
                .putString("phones", "[\"+79001111111\",\"+79002222222\"]").putString("comments", "[\"home\",\"work\"]")
                .commit();
        // a one-character apartment is restored without a search having run
        Step8_ApplicationActivity step = open();
        View registration = step.findViewById(R.id.registration_address_layout);
        // The one-character apartment "5" is read back from apartmentRegName even though no search
        // has run in this activity.
        assertEquals("5", ((EditText) registration.findViewById(R.id.apartment_number)).getText().toString());
        // the restored levels can be corrected without picking the country again
        assertTrue(registration.findViewById(R.id.region).isEnabled());
        // Restored levels stay enabled, so region or apartment can be corrected without picking
        // the country again.
        assertTrue(registration.findViewById(R.id.apartment_number).isEnabled());
        // The restored nationalityId 31 selects the spinner item carrying that Id.
        assertEquals(31, ((StandartObject) ((android.widget.Spinner) step.findViewById(R.id.nationality)).getSelectedItem()).Id.intValue());

        // the first phone is cleared, nationality and language are set back to their placeholders
        ((EditText) step.findViewById(R.id.generalPhone)).setText("");
        // Choosing the spinner's own placeholder text is how a selection is undone.
        Form2Testing.select(step.findViewById(R.id.nationality), step.getString(R.string.nationality));
        Form2Testing.select(step.findViewById(R.id.foreignLanguage), step.getString(R.string.foreign_language));
        // The press saves what is on screen even though the step cannot pass with unset
        // nationality and language.
        step.findViewById(R.id.buttonToStep9).performClick();

        SharedPreferences saved = prefs("PrefStep8");
        // Clearing the first phone drops it together with its comment.
        // ["+79001111111","+79002222222"] with ["home","work"] becomes ["+79002222222"] with
        // ["work"].
        assertEquals("[\"+79002222222\"]", saved.getString("phones", null));
        assertEquals("[\"work\"]", saved.getString("comments", null));
        // Placeholder selections remove the ids from storage instead of saving a zero.
        assertFalse(saved.contains("nationalityId"));
        assertFalse(saved.contains("foreignLanguageId"));
        // The default is true here, so the assertion only passes if the flag was actually written
        // as false.
        assertFalse(prefs("PrefApplication").getBoolean("step8_validation", true));
    }

    @Test
    public void theActualAddressTakesInputAfterTheBoxIsTickedAndUnticked() {
        Step8_ApplicationActivity step = open();
        View matches = step.findViewById(R.id.registration_address_matchesCheckBox);
        // Ticking and unticking brings the box back to unticked, and the actual address block is
        // shown again and must accept input.
        matches.performClick();
        matches.performClick();
        assertEquals(View.VISIBLE, step.findViewById(R.id.address_include).getVisibility());

        View actual = step.findViewById(R.id.address_layout);
        // Only the actual country is picked; its value is saved under a key without "Reg"
        // ("countryName"), apart from the registration keys.
        choose(actual.findViewById(R.id.country), "Бел", "Беларусь");
        step.findViewById(R.id.buttonToStep9).performClick();

        assertEquals("Беларусь", prefs("PrefStep8").getString("countryName", null));
        // the actual address is checked again: its required city is marked
        LinearLayout cityBlock = (LinearLayout) actual.findViewById(R.id.city).getParent().getParent();
        // The city field's grandparent layout is counted. Having 8 children shows that the press
        // validated the actual address again and added the required-city mark there.
        assertEquals(8, cityBlock.getChildCount());
    }

    @Test
    public void droppingThePickedStreetClearsHouseAndApartment() {
        Step8_ApplicationActivity step = open();
        View registration = step.findViewById(R.id.registration_address_layout);
        chooseAddress(registration);
        AutoCompleteTextView street = registration.findViewById(R.id.street);
        // Typing "Пушк" over a picked street leaves text that no suggestion was committed for, and
        // moving focus to email leaves the field in that state.
        assertTrue(street.requestFocus());
        street.setText("Пушк");
        assertTrue(step.findViewById(R.id.email).requestFocus());
        // settle lets the work posted by the focus change run before the button is pressed.
        FormTesting.settle();

        step.findViewById(R.id.buttonToStep9).performClick();

        SharedPreferences saved = prefs("PrefStep8");
        // Dropping the street also empties the house and apartment below it in the tree; all three
        // are saved as empty strings, not removed.
        assertEquals("", saved.getString("streetRegName", null));
        assertEquals("", saved.getString("houseRegName", null));
        assertEquals("", saved.getString("apartmentRegName", null));
    }

    @Test
    public void aRestoredCompleteFormPassesWithNamesAndEmailAsTheyAreWritten() {
        // The restored names contain "ё", a digit and a dot, and the email has mixed case, digits
        // and a hyphen. The step must pass with all of these as written.
        prefs("PrefStep8").edit()
                .putString("countryRegName", "Россия").putInt("countryRegId", 1).putString("countryRegTreeKey", "1")
                .putString("cityRegName", "Королёв").putInt("cityRegId", 5000).putString("cityRegTreeKey", "1.50.5000")
                .putString("streetRegName", "ул. 8 Марта").putInt("streetRegId", 50000).putString("streetRegTreeKey", "1.50.5000.50000")
                .putBoolean("addressMatches", true)
                .putString("email", "Ivan.Ivanov@stud.ncfu-2.Ru").putBoolean("emailRepeat", true)
                .putString("phones", "[\"+79001234567\"]").putString("comments", "[\"mobile\"]")
                .putInt("nationalityId", 31).putString("nationalityName", "Russian")
                .putInt("foreignLanguageId", 42).putString("foreignLanguageName", "German")
                .commit();
        Step8_ApplicationActivity step = open();

        step.findViewById(R.id.buttonToStep9).performClick();

        assertTrue(step.isFinishing());
        // The street name is saved back unchanged, without being cleaned or re-searched.
        assertEquals("ул. 8 Марта", prefs("PrefStep8").getString("streetRegName", null));
    }

    @Test
    public void aPhoneIsAddedAfterTheFirstWasMarkedRequired() {
        Step8_ApplicationActivity step = open();
        // Pressing with nothing filled marks the required fields, which adds an error view below
        // the empty first phone.
        step.findViewById(R.id.buttonToStep9).performClick();
        LinearLayout phones = step.findViewById(R.id.contacts_layout);
        // The contacts layout holds 3 children once that error view is in place.
        assertEquals(3, phones.getChildCount());

        // the empty phone, with its error view below it, gets no second phone
        step.findViewById(R.id.add_phone).performClick();
        // add_phone does nothing while the first phone is empty, so the count stays at 3.
        assertEquals(3, phones.getChildCount());
        ((EditText) step.findViewById(R.id.generalPhone)).setText("+79001234567");
        step.findViewById(R.id.add_phone).performClick();
        // With a number typed, add_phone adds two children, taking the count from 3 to 5.
        assertEquals(5, phones.getChildCount());
    }

    @Test
    public void listsThatFailToLoadLeaveTheStepWithAMessage() {
        // With the server failing, the list loading fails and the activity shows load_failed as
        // its latest toast.
        StubServer.setDown(true);
        Step8_ApplicationActivity step = open();
        assertEquals(step.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The activity is built through setup(); open() then waits for the load overlay to leave
     * VISIBLE and settles pending UI work, so spinners and fields are filled before a test touches
     * them.
     */
    private static Step8_ApplicationActivity open() {
        Step8_ApplicationActivity step = Robolectric.buildActivity(Step8_ApplicationActivity.class).setup().get();
        waitFor(() -> step.findViewById(R.id.load_layout).getVisibility() != View.VISIBLE);
        FormTesting.settle();
        return step;
    }

    /** Россия, Ставропольский край, Ставрополь, Пушкина 12, apartment 15, each picked from the search. */
    private static void chooseAddress(View block) {
        // Levels are picked top-down, and choose asserts that each field is enabled. The search
        // for each level runs under the tree key of the one above, as the house search with
        // TreeKey=1.10.1000 in the first test shows.
        choose(block.findViewById(R.id.country), "Рос", "Россия");
        choose(block.findViewById(R.id.region), "Ставр", "Ставропольский край");
        choose(block.findViewById(R.id.city), "Ставро", "Ставрополь");
        choose(block.findViewById(R.id.street), "Пуш", "Пушкина");
        choose(block.findViewById(R.id.house_number), "12", "12");
        choose(block.findViewById(R.id.apartment_number), "15", "15");
    }

    /** Types into an address field, waits for the stand-in's suggestions and taps the first one. */
    private static void choose(AutoCompleteTextView field, String typed, String name) {
        // A disabled field would take no input, so this assertion ties each pick to its parent
        // level having been chosen first.
        assertTrue(field.isEnabled());
        field.setText(typed);
        // Suggestions arrive asynchronously from the server, so the test polls until the popup is
        // showing with at least one item.
        waitFor(() -> field.isPopupShowing() && field.getAdapter().getCount() > 0);
        assertEquals(name, ((GeoObject) field.getAdapter().getItem(0)).Name);
        // Committing completion position 0 picks the first suggestion as a keyboard would, and the
        // field's text becomes that suggestion's full name.
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals(name, field.getText().toString());
    }
}
