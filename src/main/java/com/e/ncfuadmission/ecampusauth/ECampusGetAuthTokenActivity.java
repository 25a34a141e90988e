/*
 * Entry screen that makes sure an eCampus account and a token exist. With no account, it opens the
 * login screen in add mode with request code 22. With an account, it fetches a token off the main
 * thread and closes when the token is non-null. Otherwise it invalidates the token and asks
 * AccountManager for a fresh one, and the callback starts any returned intent with request code
 * 11. onActivityResult closes the screen after an OK result for either code.
 */
package com.e.ncfuadmission.ecampusauth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.e.ncfuadmission.R;

public class ECampusGetAuthTokenActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any background task reads it.
     */
    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authtoken);
        accountManager = AccountManager.get(getBaseContext());

        // With no account the login screen adds one; otherwise the token is got off the main thread,
        // as the blocking call requires. The screen closes once a token or an OK result comes back.
        final Account[] accounts = accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE);
        if (accounts.length == 0) {
            startAccountActivityDirectly();
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // Only the first account of the type is used.
                    return getAuthToken(accounts[0]);
                }

                @Override
                protected void onPostExecute(String token) {
                    // A null token keeps the screen open until a login or refresh result reaches
                    // onActivityResult.
                    if (token != null)
                        finish();
                }
            }.execute();
        }
    }

    /**
     * Goes through the system add-account screen, limited to this account type, using the same
     * request code 22 as the direct path.
     */
    private void startAccountActivity() {
        Intent intentAddAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intentAddAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"ncfu.ecampus"});
        intentAddAccount.putExtra("addAccount",true);
        startActivityForResult(intentAddAccount, 22);
    }

    /**
     * Launches the login screen with the account type and addAccount set to true; setLoginResult
     * reads that flag to create the account instead of only updating its password.
     */
    private void startAccountActivityDirectly() {
        Intent intentAddAccount = new Intent(this, ECampusAccountActivity.class);
        intentAddAccount.putExtra(AccountManager.KEY_ACCOUNT_TYPE, ECampusAccountRegLoginHelper.ACCOUNT_TYPE);
        intentAddAccount.putExtra("addAccount",true);
        startActivityForResult(intentAddAccount, 22);
    }

    /**
     * Runs on a background thread from onCreate, as blockingGetAuthToken needs. A null account
     * falls back to the first stored one; if none exists, the array access throws, the catch
     * handles it, and null is returned.
     */
    private String getAuthToken(Account account) {
        try {

            if (account == null) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.GET_ACCOUNTS}, 33);
                }
                accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE);
                account = accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE)[0];
            }

            // With notifyAuthFailure set to true, AccountManager posts a notification and returns
            // null instead of an intent when user input is needed.
            String token = accountManager.blockingGetAuthToken(
                    account,
                    ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE,
                    true);
            boolean isValid = ECampusAccountRegLoginHelper.isAuthTokenValid(token);
            // Logs only whether a token exists, never its value.
            Log.d("auth token existing", "token present: " + (token != null));
            if (isValid)
                return token;

            // Removes the token from the cache so the following getAuthToken call asks the
            // authenticator again instead of returning it.
            accountManager.invalidateAuthToken(ECampusAccountRegLoginHelper.ACCOUNT_TYPE,
                    token);

            final Account finalAccount = account;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The handler is null, so AccountManager runs TokenRefreshCallback on the main
                    // thread.
                    accountManager.getAuthToken(finalAccount,
                            ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE,
                            null,
                            ECampusGetAuthTokenActivity.this,
                            new TokenRefreshCallback(),
                            null);
                    return null;
                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK
                && (requestCode == 22 || requestCode == 11)) {
            try {
                // Blocks the main thread for one second before closing; an interruption is
                // ignored.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {

            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts any intent returned under KEY_INTENT with request code 11, and an OK result for it
     * closes the screen. Without an intent, the callback only logs whether a token arrived, and
     * the screen stays open.
     */
    private class TokenRefreshCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Intent intent = null;
            Bundle bundle = null;
            try {
                bundle = future.getResult();
                intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intent != null)
                startActivityForResult(intent, 11);
            else {
                boolean received = bundle != null && bundle.getString(AccountManager.KEY_AUTHTOKEN) != null;
                Log.d("auth token callback ", "token received: " + received);
            }

        }
    }
}
