/*
 * Stand-in for the e-campus accounts: login (R.string.url_api_login) and registration (R.string.url_api_register)
 * of stubs/data/accounts.json's applicants. Each successful login or registration issues a new token; every
 * other area accepts only tokens issued here (applicantOf).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {
    private static final Map<String, JsonObject> byLogin = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> byToken = new ConcurrentHashMap<>();

    private Accounts() {
    }

    static void install() throws IOException {
        byLogin.clear();
        byToken.clear();
        JsonArray accounts = StubServer.data("accounts").getAsJsonArray("accounts");
        for (JsonElement a : accounts) {
            byLogin.put(a.getAsJsonObject().get("Login").getAsString(), a.getAsJsonObject());
        }
        StubServer.route("/api/login", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject account = byLogin.get(body.get("Login").getAsString());
            boolean ok = account != null && account.get("Password").getAsString().equals(body.get("Password").getAsString());
            return data(ok ? issue(account) : null);
        });
        StubServer.route("/api/register", r -> {
            JsonObject body = r.json().getAsJsonObject();
            String login = body.get("Login").getAsString();
            String password = body.get("Password").getAsString();
            if (login.isEmpty() || password.isEmpty() || byLogin.containsKey(login)) {
                return data(null);
            }
            JsonObject account = new JsonObject();
            account.addProperty("Login", login);
            account.addProperty("Password", password);
            account.addProperty("Name", body.has("Name") ? body.get("Name").getAsString() : login);
            account.addProperty("ApplicantId", byLogin.size() + 1000);
            byLogin.put(login, account);
            return data(issue(account));
        });
    }

    /** A token for the account, as a successful login gives it (for tests that start signed in). */
    public static String issue(JsonObject account) {
        String token = UUID.randomUUID().toString();
        byToken.put(token, account);
        return token;
    }

    public static String login(String login) {
        return issue(byLogin.get(login));
    }

    /** The account with this login and password, or null (for other sites' logins with the same accounts). */
    public static JsonObject check(String login, String password) {
        JsonObject account = login == null ? null : byLogin.get(login);
        return account != null && account.get("Password").getAsString().equals(password) ? account : null;
    }

    /** The account that a token was issued to, or null for a token not issued here. */
    public static JsonObject applicantOf(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The account of the request's "token" query parameter, or null. */
    public static JsonObject applicantOf(StubServer.Request request) {
        return applicantOf(request.query.get("token"));
    }

    static String data(String value) {
        JsonObject reply = new JsonObject();
        reply.add("Data", value == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(value));
        return reply.toString();
    }
}
