/*
 * Tests the registration form reached from the sign-in screen. setUp opens the sign-in screen as
 * an add-account request, taps its create-account button and keeps the intent it started for a
 * result. register builds the form from that intent, fills it in, submits it and waits for it to
 * finish. It then hands the form's result back to the sign-in screen, as a device would. One test
 * registers a new login and checks the stored account and token; the other reuses a login the
 * server already knows.
 */
package com.e.ncfuadmission.ecampusauth;

import static com.e.ncfuadmission.ecampusauth.SignInTestSupport.tap;
import static com.e.ncfuadmission.ecampusauth.SignInTestSupport.type;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.e.ncfuadmission.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.Accounts;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ECampusCreateAccountActivityTest {
    /**
     * Same application as the activities, so accounts they add are visible here.
     */
    private final AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    private ECampusAccountActivity login;
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECampusAccountActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, ECampusAccountRegLoginHelper.ACCOUNT_TYPE)
                .putExtra("addAccount", true);
        login = Robolectric.buildActivity(ECampusAccountActivity.class, intent).setup().get();
        // The sign-in screen starts the form for a result; the started intent is kept in opened
        // for register.
        tap(login, R.string.ecampus_create_account_button);
        opened = shadowOf(login).getNextStartedActivityForResult();
    }

    /**
     * Builds a fresh form from the kept intent on each call. It returns the form so that its
     * result code and views can be checked.
     */
    private ECampusCreateAccountActivity register(String user, String password, String name) throws Exception {
        ECampusCreateAccountActivity form =
                Robolectric.buildActivity(ECampusCreateAccountActivity.class, opened.intent).setup().get();
        type(form, R.id.user, user);
        type(form, R.id.password, password);
        type(form, R.id.name, name);
        tap(form, R.string.ecampus_create_account_button);
        // Submitting reaches the server off the main thread; waitFor turns the main looper until
        // the form finishes.
        waitFor(form::isFinishing);
        // Robolectric does not deliver results between activities, so the form's result code and
        // data are passed to the sign-in screen here.
        shadowOf(login).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return form;
    }

    @Test
    public void creatingAnAccountSignsInWithIt() throws Exception {
        ECampusCreateAccountActivity form = register("sidorov", "secret3", "Sidorov S.");

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Account[] accounts = accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("sidorov", accounts[0].name);
        assertEquals("secret3", accountManager.getPassword(accounts[0]));
        // The account's token, decoded by Accounts.applicantOf, must name the new login and the
        // typed name.
        JsonObject applicant = Accounts.applicantOf(
                accountManager.blockingGetAuthToken(accounts[0], ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE, true));
        assertEquals("sidorov", applicant.get("Login").getAsString());
        assertEquals("Sidorov S.", applicant.get("Name").getAsString());
    }

    @Test
    public void aTakenLoginIsRefused() throws Exception {
        // A login the server already has. The form cancels, shows the login-failed message in its
        // error view, and no account is stored.
        ECampusCreateAccountActivity form = register("ivanov", "other", "Someone");

        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
        assertEquals(form.getString(R.string.message_login_failed),
                ((TextView) form.findViewById(R.id.error)).getText().toString());
        assertEquals(0, accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE).length);
    }
}
