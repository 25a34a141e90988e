/*
 * Answers AccountManager for e-campus accounts. addAccount, and any token request that a silent
 * login cannot satisfy, both reply with an intent to ECampusAccountActivity. That intent carries
 * the account type, an addAccount flag and the caller's response so the activity can report back.
 * getAuthToken reads the password stored in AccountManager and passes it with the account name to
 * ECampusAccountRegLoginHelper.authenticate, and a non-null result becomes the token. The
 * remaining callbacks either refuse or report no features.
 */
package com.e.ncfuadmission.ecampusauth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the "ncfu.ecampus" accounts that ECampusAccountTypeService binds: adding an
 * account opens the login screen, and a token is renewed by logging in with the stored password.
 */
public class ECampusAccountAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public ECampusAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response, accountType, true);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // With no stored password, the network login is skipped and the code goes straight to the
        // login screen.
        String password = AccountManager.get(context).getPassword(account);
        String authToken = password == null ? null
                : ECampusAccountRegLoginHelper.authenticate(account.name, password, context);
        // A null token, from a missing password or a failed login, sends the caller to the login
        // screen with addAccount false, so the existing account is re-credentialed rather than
        // duplicated.
        if (authToken == null) {
            return loginIntent(response, account.type, false);
        }
        // A successful result carries the account name, the account type and the token under
        // AccountManager's standard keys.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    /** The login screen; with addAccount it creates the account, else it updates its password. */
    private Bundle loginIntent(AccountAuthenticatorResponse response, String accountType, boolean addAccount) {
        Intent intent = new Intent(context, ECampusAccountActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        intent.putExtra("addAccount", addAccount);
        // The response travels with the intent so the activity can deliver its outcome to the
        // waiting AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT asks AccountManager to launch this screen instead of
        // returning a result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type string itself serves as its display label.
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query is answered false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
