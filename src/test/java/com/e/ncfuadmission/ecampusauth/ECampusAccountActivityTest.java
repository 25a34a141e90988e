/*
 * Drives the e-campus sign-in screen against the StubServer. The first test goes the way
 * AccountManager would, from the token screen to the sign-in form and back. The second feeds the
 * form a wrong password. Each test types into the fields, taps the button found by its text and
 * waits for the form to finish, then checks the result code and what reached AccountManager. The
 * first test also starts MainActivity to see which login its token names.
 */
package com.e.ncfuadmission.ecampusauth;

import static com.e.ncfuadmission.ecampusauth.SignInTestSupport.tap;
import static com.e.ncfuadmission.ecampusauth.SignInTestSupport.type;
import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.e.ncfuadmission.AppStart;
import com.e.ncfuadmission.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.Accounts;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ECampusAccountActivityTest {
    /**
     * Taken from the same application that the activities use, so accounts they add show up here.
     */
    private final AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void signingInFromTheTokenScreenCreatesTheAccountWhoseTokenMainActivityReads() throws Exception {
        // Creating the token screen makes it start the sign-in form for a result. The test reads
        // that intent and builds the form from it, so the form gets the extras the token screen
        // chose.
        ECampusGetAuthTokenActivity tokenScreen =
                Robolectric.buildActivity(ECampusGetAuthTokenActivity.class).setup().get();
        ShadowActivity.IntentForResult opened = shadowOf(tokenScreen).getNextStartedActivityForResult();
        assertEquals(ECampusAccountActivity.class.getName(), opened.intent.getComponent().getClassName());

        ECampusAccountActivity login = Robolectric.buildActivity(ECampusAccountActivity.class, opened.intent).setup().get();
        type(login, R.id.ecampus_user, "ivanov");
        type(login, R.id.ecampus_password, "secret1");
        tap(login, R.string.ecampus_login_button);
        // The sign-in reply comes back off the main thread. waitFor turns the main looper until
        // the form is finishing.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Robolectric does not pass results between activities, so the form's result is handed to
        // the token screen here; the token screen then finishes.
        shadowOf(tokenScreen).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(tokenScreen.isFinishing());

        // One account of the app's type holds the typed password. The token MainActivity reads is
        // decoded with Accounts.applicantOf, and its Login field must be the typed user.
        Account[] accounts = accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("secret1", accountManager.getPassword(accounts[0]));
        String token = AppStart.mainActivity().get().getToken();
        assertEquals("ivanov", Accounts.applicantOf(token).get("Login").getAsString());
    }

    @Test
    public void aWrongPasswordCreatesNoAccount() throws Exception {
        // Built as an add-account request, with the account type and the addAccount flag that the
        // authenticator's add intent carries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECampusAccountActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, ECampusAccountRegLoginHelper.ACCOUNT_TYPE)
                .putExtra("addAccount", true);
        ECampusAccountActivity login = Robolectric.buildActivity(ECampusAccountActivity.class, intent).setup().get();
        type(login, R.id.ecampus_user, "ivanov");
        type(login, R.id.ecampus_password, "secret2");
        tap(login, R.string.ecampus_login_button);
        // With a wrong password the form still finishes, but cancelled. It shows a toast and adds
        // no account.
        waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE).length);
    }
}
