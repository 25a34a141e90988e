/*
 * Calls ECampusAccountAuthenticator directly against the StubServer, with no AccountManager round
 * trip. The test stores an account with a password, then asks for a token twice. With the stored
 * password right, the authenticator signs in again and returns a token. With it wrong, it returns
 * no token but an intent for the sign-in screen. Last, adding an account must also answer with
 * that screen's intent, flagged to add.
 */
package com.e.ncfuadmission.ecampusauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Accounts;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ECampusAccountAuthenticatorTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void renewsTheTokenWithTheStoredPasswordElseAsksToSignIn() throws Exception {
        ECampusAccountAuthenticator authenticator = new ECampusAccountAuthenticator(RuntimeEnvironment.getApplication());
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", ECampusAccountRegLoginHelper.ACCOUNT_TYPE);
        // The account is added with its password and no token, so getAuthToken has to sign in with
        // the stored password to produce one.
        accountManager.addAccountExplicitly(account, "secret1", null);

        Bundle renewed = authenticator.getAuthToken(null, account, ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE, null);
        assertEquals("ivanov", Accounts.applicantOf(renewed.getString(AccountManager.KEY_AUTHTOKEN))
                .get("Login").getAsString());

        // A password the server refuses turns the reply into a KEY_INTENT bundle in place of a
        // token.
        accountManager.setPassword(account, "outdated");
        Bundle refused = authenticator.getAuthToken(null, account, ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE, null);
        assertNull(refused.getString(AccountManager.KEY_AUTHTOKEN));
        Intent login = refused.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(ECampusAccountActivity.class.getName(), login.getComponent().getClassName());
        // The sign-in intent carries the account type it is to sign in for.
        assertEquals(ECampusAccountRegLoginHelper.ACCOUNT_TYPE, login.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));

        Intent add = authenticator.addAccount(null, ECampusAccountRegLoginHelper.ACCOUNT_TYPE,
                ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(ECampusAccountActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("addAccount", false));
    }
}
