/*
 * Sets up the main screen: bottom navigation with five top-level destinations tied to the nav
 * host, then a unique periodic ECampusWorker job that needs a network connection. getToken reads
 * the eCampus account's auth token through AccountManager. When that token is null, getToken
 * invalidates it and asks AccountManager in the background for a fresh one. TokenRefreshCallback
 * starts any intent the authenticator sends back. In that case getToken itself returns null, so a
 * caller gets a token only when blockingGetAuthToken produced a non-null one.
 */
package com.e.ncfuadmission;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.e.ncfuadmission.ecampusauth.ECampusAccountRegLoginHelper;
import com.e.ncfuadmission.service.ECampusNotificationService;
import com.e.ncfuadmission.service.ECampusWorker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    private static final String KEY_TOKEN = "token";
    /**
     * Holds the value from the latest getToken call, which overwrites it every time; it is null
     * when no token was ready.
     */
    private String token;


    /**
     * Nothing is cached here: every call repeats the blocking AccountManager lookup in
     * getAuthToken.
     */
    public String getToken() {
        token = getAuthToken(null);
        return token;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_statements, R.id.navigation_lists,
                R.id.navigation_prognosis, R.id.navigation_help
        )
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        // startWorker uses a KEEP policy, so recreating the activity does not restart the
        // schedule.
        startWorker();
    }


    /**
     * Uses the application context, which outlives this activity.
     */
    private void startNotificationService() {
        Context context = getApplicationContext();
        ECampusNotificationService.startActionECampusNotification(context);
    }

    private void startWorker() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Repeats every 10 minutes with a 9-minute flex window, so each run falls between minute 1
        // and minute 10 of its period.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(ECampusWorker.class,
                10, TimeUnit.MINUTES,
                9, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .addTag("ECampusWorker")
                .build();

        // KEEP means an existing job named "ECampusWorker" stays as it is and this request is
        // dropped.
        WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(
                "ECampusWorker",
                ExistingPeriodicWorkPolicy.KEEP,
                periodicWorkRequest);
    }

    /**
     * A null account falls back to the first eCampus account. If none exists, the array access
     * throws, the catch below handles it, and the method returns null. A non-null token is
     * returned at once. Otherwise the token is invalidated and a background refresh is started,
     * and this call returns null.
     */
    private String getAuthToken(Account account) {
        AccountManager accountManager = AccountManager.get(getBaseContext());
        try {

            if (account == null) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The permission request is asynchronous; the account lookup below goes on
                    // without waiting for the user's answer.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 33);
                }
                accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE);
                account = accountManager.getAccountsByType(ECampusAccountRegLoginHelper.ACCOUNT_TYPE)[0];
            }

            // With notifyAuthFailure set to true, AccountManager posts a notification and returns
            // null when the authenticator needs user input.
            String token = accountManager.blockingGetAuthToken(account, ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE, true);
            if (ECampusAccountRegLoginHelper.isAuthTokenValid(token))
                return token;

            // Dropping the token from AccountManager's cache makes the next request go to the
            // authenticator again.
            accountManager.invalidateAuthToken(ECampusAccountRegLoginHelper.ACCOUNT_TYPE, token);

            final AccountManager finalAccountManager = accountManager;
            final Account finalAccount = account;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Passing this activity lets AccountManager show any screen the authenticator
                    // asks for; the result arrives in TokenRefreshCallback.
                    finalAccountManager.getAuthToken(finalAccount, ECampusAccountRegLoginHelper.AUTH_TOKEN_TYPE, null, MainActivity.this,
                            new TokenRefreshCallback(), null);
                    return null;
                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the intent stored under KEY_INTENT with request code 11. If getResult throws, intent
     * stays null and nothing starts.
     */
    private class TokenRefreshCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Intent intent = null;

            try {
                Bundle bundle = future.getResult();
                intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intent != null)
                startActivityForResult(intent, 11);

        }
    }
}
