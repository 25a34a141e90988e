/*
 * Registration screen started by the login screen. createAccount reads the name, login and
 * password fields and registers them on a background thread. setCreateResult returns an intent
 * whose extras use the same keys that the login screen's setLoginResult reads. The result is OK
 * only when a non-empty token came back.
 */
package com.e.ncfuadmission.ecampusauth;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.e.ncfuadmission.R;

public class ECampusCreateAccountActivity extends AppCompatActivity {

    /**
     * Read from the launching intent and copied into the result, so the login screen can build the
     * Account with it.
     */
    private String accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecampus_create_account);
        accountType = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
    }

    public void createAccount(View v) {
        String accountName = ((EditText) findViewById(R.id.user)).getText().toString();
        String accountPassword = ((EditText) findViewById(R.id.password)).getText().toString();
        String name = ((EditText) findViewById(R.id.name)).getText().toString();

        if (!ECampusAccountRegLoginHelper.validateAccountInfo(name, accountName, accountPassword)) {
            ((TextView)findViewById(R.id.error)).setText("Please Enter Valid Information");
        }

        // Registration performs network I/O, so it runs off the main thread, and the result is
        // handled back on the main thread in setCreateResult.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return ECampusAccountRegLoginHelper.createAccount(name, accountName, accountPassword, getBaseContext());
            }

            @Override
            protected void onPostExecute(String auth_token) {
                setCreateResult(accountName, accountPassword, auth_token);
            }
        }.execute();
    }

    private void setCreateResult(String accountName, String accountPassword, String auth_token) {
        // The account name is ignored; the token type is always "user".
        final String tokenType = ECampusAccountRegLoginHelper.getTokenType(accountName);
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, auth_token);
        bundle.putString(AccountManager.KEY_PASSWORD, accountPassword);
        bundle.putString("tokenType", tokenType);

        final Intent intent = new Intent();
        intent.putExtras(bundle);

        // An empty token counts as failure just like null. The login screen handles only OK
        // results, so a cancelled result stores no account.
        if (auth_token == null || auth_token.isEmpty()) {
            ((TextView)findViewById(R.id.error)).setText(getString(R.string.message_login_failed));
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_OK, intent);

        }
        // The screen closes on both outcomes.
        finish();
    }

}
