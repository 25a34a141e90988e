/*
 * Login screen for an eCampus account. login sends the typed credentials to the server on a
 * background thread and packs name, type, token type, token and password into an intent.
 * setLoginResult then either reports failure with a toast, or stores the account in AccountManager
 * and hands the bundle back to the caller. createAccount opens the registration screen, and its OK
 * result goes through the same setLoginResult path.
 */
package com.e.ncfuadmission.ecampusauth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.e.ncfuadmission.R;

public class ECampusAccountActivity extends AccountAuthenticatorActivity {

    private AccountManager accountManager;
    /**
     * Request code that onActivityResult uses to recognise the registration screen's result.
     */
    private final int REQ_REGISTER = 11;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.ecampus_account_login);

        accountManager = AccountManager.get(getBaseContext());
    }

    public void createAccount(View view) {
        Intent intent = new Intent(getBaseContext(), ECampusCreateAccountActivity.class);
        // Forwards this screen's extras so the registration screen can read the account type it
        // must return.
        intent.putExtras(getIntent().getExtras());
        startActivityForResult(intent, REQ_REGISTER);
    }

    public void login(View view) {
        String userId = ((EditText) findViewById(R.id.ecampus_user)).getText().toString();
        String passWd = ((EditText) findViewById(R.id.ecampus_password)).getText().toString();
        // The account type comes from the launching intent, so the stored Account uses the type
        // the caller asked for.
        final String accountType = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);

        final Context context = view.getContext();

        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                Bundle data = new Bundle();

                // authenticate returns null on a network or parse failure; that null travels in
                // the intent and setLoginResult treats it as a failed login.
                String authToken = ECampusAccountRegLoginHelper.authenticate(userId, passWd, context);
                String tokenType = ECampusAccountRegLoginHelper.getTokenType(userId);
                data.putString(AccountManager.KEY_ACCOUNT_NAME, userId);
                data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                data.putString("tokenType", tokenType);
                data.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                // The password goes back as well, because setLoginResult stores it in
                // AccountManager.
                data.putString(AccountManager.KEY_PASSWORD, passWd);

                final Intent res = new Intent();
                res.putExtras(data);
                return res;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                // onPostExecute runs on the main thread, so setLoginResult can show a toast and
                // finish the activity.
                setLoginResult(intent);
            }
        }.execute();
    }

    private void setLoginResult(Intent intent) {
        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accountPassword = intent.getStringExtra(AccountManager.KEY_PASSWORD);
        String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        String authTokenType = intent.getStringExtra("tokenType");

        // A null token means failure: the result is cancelled, a long toast appears 50 pixels
        // above the bottom edge, and the screen closes.
        if (authToken == null) {
            setResult(RESULT_CANCELED, intent);
            Toast centerToastMsg = new Toast(this);
            centerToastMsg.setDuration(Toast.LENGTH_LONG);
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.message_login_failed, null);
            centerToastMsg.setView(layout);
            centerToastMsg.setGravity(Gravity.BOTTOM, 0, 50);
            centerToastMsg.show();
            finish();
            return;
        }

        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        // The caller's addAccount flag picks the path. When it is true, a new account is created
        // and its token is stored under the returned token type. Otherwise only the password of
        // the named account is updated.
        if (getIntent().getBooleanExtra("addAccount", false)) {
            accountManager.addAccountExplicitly(account, accountPassword, null);

            accountManager.setAuthToken(account, authTokenType, authToken);
        } else {
            accountManager.setPassword(account, accountPassword);
        }

        // Passes the bundle back to the AccountManager response this activity was opened for, if
        // any, before finishing.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from registration is handled here; a cancelled registration falls
        // through to the default handling and stores nothing.
        if (resultCode == RESULT_OK && requestCode == REQ_REGISTER) {
            setLoginResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
