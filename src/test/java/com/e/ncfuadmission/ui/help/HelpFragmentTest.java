/*
 * Opens the help tab of MainActivity and checks its contact list. The list starts with one row per
 * city, and a click on a city replaces the rows with that city's details. A click on a detail
 * starts the matching activity, and back returns to the cities. setUp waits for the list to fill.
 * click and rows call populateItems first so the ListView has child views to reach. next takes the
 * next recorded activity start from the application.
 */
package com.e.ncfuadmission.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.e.ncfuadmission.AppStart;
import com.e.ncfuadmission.MainActivity;
import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.contact.ContactListAdapter;
import com.e.ncfuadmission.utils.datamodels.Contact;
import com.e.ncfuadmission.utils.localdata.ContactLocal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    private MainActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = AppStart.mainActivity().get();
        activity.findViewById(R.id.navigation_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        listView = activity.findViewById(R.id.help_ListView);
        // The list may fill after the tab opens. The loop idles the main looper and sleeps until
        // the list has rows or 200 rounds of 50 ms pass.
        for (int i = 0; i < 200 && listView.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void aCitysPhoneDialsAndItsAddressOpensTheMap() {
        assertEquals(List.of("Stavropol", "Pyatigorsk", "Nevinnomyssk"), rows(R.id.contact_city_textView));

        // Row 0 is the first city, whose details come in this order. Row 1 there is its first
        // phone and row 5 its address.
        click(0);
        assertEquals(List.of("Phone", "Phone", "Hotline", "E-mail", "Website", "Address"),
                rows(R.id.contact_detail_name_textView));
        click(1);
        // A phone row starts ACTION_DIAL with a tel URI of that number.
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+78652330002", dial.getDataString());

        click(5);
        // The address opens a geo URI. Only the part before the query, the coordinates, is
        // compared.
        Intent map = next();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo", map.getData().getScheme());
        assertEquals("45.0448,41.9653", map.getData().getSchemeSpecificPart().split("\\?")[0]);
    }

    @Test
    public void mailAndSiteRowsOpenTheirAppsAndBackReturnsToTheCities() {
        // The third city has only a hotline, a website and an address. Row 1 there is the website,
        // opened as a web URI.
        click(2);
        assertEquals(List.of("Hotline", "Website", "Address"), rows(R.id.contact_detail_name_textView));
        click(1);
        assertEquals("https://nevinnomyssk.university.example", next().getDataString());

        // Back is handled by the list, which shows the three cities again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(3, listView.getCount());
        // The second city, then its row 1, which starts ACTION_SENDTO with a mailto URI.
        click(1);
        click(1);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:pyatigorsk@university.example", mail.getDataString());
        // Each next() takes one start off the record; null shows that no extra start is left.
        assertNull(next());
    }

    @Test
    public void aContactRowShowsItsCityAndPhoneAlsoWhenReused() {
        // The adapter is built straight from the locally stored contacts, outside the fragment.
        List<Contact> contacts = new ContactLocal(activity).loadContactLocal();
        ContactListAdapter adapter = new ContactListAdapter(activity, contacts);
        View row = adapter.getView(0, null, listView);
        assertEquals("Stavropol", ((TextView) row.findViewById(R.id.contact_name_textView)).getText().toString());
        assertEquals("+78652330001", ((TextView) row.findViewById(R.id.contact_value_textView)).getText().toString());
        // Passing the first row back as convertView checks that reuse overwrites both texts with
        // position 1's city and phone.
        adapter.getView(1, row, listView);
        assertEquals("Pyatigorsk", ((TextView) row.findViewById(R.id.contact_name_textView)).getText().toString());
        assertEquals("+78793400001", ((TextView) row.findViewById(R.id.contact_value_textView)).getText().toString());
    }

    /**
     * populateItems runs before getChildAt so the children match the current adapter. Idling after
     * the click runs what the click posted, such as the switch of rows.
     */
    private void click(int position) {
        shadowOf(listView).populateItems();
        listView.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the text of the view with this id from each child row, in list order.
     */
    private List<String> rows(int id) {
        shadowOf(listView).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            texts.add(((TextView) listView.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
