/*
 * Static helpers shared by the account screens and the main activity. They provide the account and
 * token type constants and two network calls, one to register and one to log in. Each call posts a
 * JSON body with "Login" and "Password" (plus "Name" when registering) to a URL built from string
 * resources, then reads a token from the response. A reader returns the first stored eCampus
 * account with its password. Network and JSON failures are turned into null, so callers treat null
 * as failure.
 */
package com.e.ncfuadmission.ecampusauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.json.JsonParser;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ECampusAccountRegLoginHelper {
    /**
     * getLoginECampus repeats this same literal, so a change here has to be made there too.
     */
    public static final String ACCOUNT_TYPE = "ncfu.ecampus";
    /**
     * Token type that the activities request and under which a new account's token is stored.
     */
    public static final String AUTH_TOKEN_TYPE = "user";
    public static final String TOKEN_TYPE = "eCampus";

    /**
     * The account argument is ignored; every account gets the "user" token type.
     */
    public static String getTokenType(String account) {
        return AUTH_TOKEN_TYPE;
    }

    /**
     * Only null counts as invalid; any non-null string, including an empty one, is accepted.
     */
    public static boolean isAuthTokenValid(String token) {
        return token != null;
    }

    /**
     * Accepts every input.
     */
    public static boolean validateAccountInfo(String name, String accountName, String accountPassword) {
        return true;
    }

    /**
     * Posts the registration JSON to the base URL plus the register path and returns the new
     * account's token, or null when the server refuses it or the request fails.
     */
    public static String createAccount(String name, String accountName, String accountPassword, Context context) {
        JSONObject account = new JSONObject();
        try {
            account.put("Login", accountName);
            account.put("Password", accountPassword);
            account.put("Name", name);
        } catch (JSONException e) {
        }
        try {
            // The base URL and the register path are joined as plain strings with no separator
            // added, so the two resources must fit together as they are.
            String response = new NetworkUtils().getResponseParams(context.getResources().getString(R.string.url_api_base)
                    + context.getResources().getString(R.string.url_api_register), account.toString());
            return new JsonParser().getToken(response);
        } catch (IOException | IllegalStateException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same request shape as createAccount but sent to the login path. A JSON parse failure is
     * logged and leaves authToken null, so null is returned.
     */
    public static String authenticate(String accountName, String accountPassword, Context context) {

        NetworkUtils networkUtils = new NetworkUtils();

        JSONObject credential = new JSONObject();
        try {
            credential.put("Login", accountName);
            credential.put("Password", accountPassword);
        } catch (JSONException e) {
        }
        String authToken = null;
        String response = null;
        try {
            response = networkUtils
                    .getResponseParams(context.getResources()
                                    .getString(R.string.url_api_base) + context.getResources().getString(R.string.url_api_login),
                            credential.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
        JsonParser jsonParser = new JsonParser();
        try {
            authToken = jsonParser.getToken(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return authToken;
    }

    /**
     * Uses only the first account of the type. If getPassword returns null, toString throws, the
     * catch handles it, and the method returns null.
     */
    public static ECampusAccount getLoginECampus(Context context) {
        AccountManager accountManager = AccountManager.get(context);

        Account[] accounts = accountManager.getAccountsByType("ncfu.ecampus");
        if (accounts.length > 0) {
            Account account = accounts[0];
            String eCampusId;
            String eCampusPass;
            try {
                eCampusId = account.name;
                eCampusPass = accountManager.getPassword(account).toString();
                return new ECampusAccount(eCampusId, eCampusPass);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

}
