/*
 * Stand-in for the e-campus applicant's account: the application of the token's applicant (R.string.url_api_application:
 * declarations, exam, state exam and achievement results), their requests (url_api_request), send_request
 * (url_api_send_request: each action changes that applicant's declarations and registers a matching request),
 * login_mobile of the older site (url_api_login_mobile: checks the credentials, sets a session cookie) and that site's
 * admission page (url_ecampus_admission_my), served only to a session cookie. Seeded from stubs/data/statements.json.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Statements {
    private static final String SESSION = "ecampus_session";
    private static final String[] FLAGS = {"CanConcludeAgreement", "CanRevokeAgreement", "CanRefuse", "CanConcludeContract",
            "CanRefuseEnrollment", "CanDeleteSpecialty", "IsAgreement"};
    /** Applications and request lists by ApplicantId. */
    private static final Map<Integer, JsonObject> applications = new ConcurrentHashMap<>();
    private static final Map<Integer, JsonArray> requests = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private static JsonObject requestTypes;
    private static int requestCount;

    private Statements() {
    }

    static void install() throws IOException {
        JsonObject seed = StubServer.data("statements");
        applications.clear();
        requests.clear();
        sessions.clear();
        requestTypes = seed.getAsJsonObject("requestTypes");
        requestCount = 0;
        JsonObject defaults = seed.getAsJsonObject("declarationDefaults");
        for (JsonElement a : seed.getAsJsonArray("applications")) {
            JsonObject application = a.getAsJsonObject().deepCopy();
            JsonArray declarations = new JsonArray();
            for (JsonElement d : application.getAsJsonArray("Declarations")) {
                JsonObject declaration = defaults.deepCopy();
                d.getAsJsonObject().entrySet().forEach(e -> declaration.add(e.getKey(), e.getValue()));
                declarations.add(declaration);
            }
            application.add("Declarations", declarations);
            int id = application.remove("ApplicantId").getAsInt();
            applications.put(id, application);
            requests.put(id, new JsonArray());
        }
        for (JsonElement r : seed.getAsJsonArray("requests")) {
            JsonObject request = r.getAsJsonObject().deepCopy();
            requests.computeIfAbsent(request.remove("ApplicantId").getAsInt(), k -> new JsonArray()).add(request);
            requestCount++;
        }

        StubServer.route("/api/application", r -> {
            JsonObject application = applications.get(applicant(Accounts.applicantOf(r)));
            if (application == null) {
                return unauthorized();
            }
            synchronized (Statements.class) {
                int agreements = 0;
                for (JsonElement d : application.getAsJsonArray("Declarations")) {
                    agreements += d.getAsJsonObject().get("IsAgreement").getAsBoolean() ? 1 : 0;
                }
                for (JsonElement d : application.getAsJsonArray("Declarations")) {
                    d.getAsJsonObject().addProperty("CurrentAgreementCount", agreements);
                }
                return data(application);
            }
        });
        StubServer.route("/api/requests", r -> {
            JsonArray list = requests.get(applicant(Accounts.applicantOf(r)));
            return list == null ? unauthorized() : data(list);
        });
        StubServer.route("/api/send_request", r -> {
            JsonObject body = r.json().getAsJsonObject();
            Integer id = applicant(Accounts.applicantOf(body.has("token") ? body.get("token").getAsString() : null));
            if (id == null || !applications.containsKey(id)) {
                return unauthorized();
            }
            synchronized (Statements.class) {
                String number = apply(id, body);
                return data(number == null ? JsonNull.INSTANCE
                        : new JsonPrimitive("Your request " + number + " is registered and will be considered."));
            }
        });
        StubServer.route("/account/login_mobile", r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject account = Accounts.check(body.get("Login").getAsString(), body.get("Password").getAsString());
            if (account == null) {
                return new StubServer.Response(401, "application/json", "{\"Data\":false}".getBytes(StandardCharsets.UTF_8));
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, account);
            return new StubServer.Response(200, "application/json", "{\"Data\":true}".getBytes(StandardCharsets.UTF_8))
                    .header("Set-Cookie", SESSION + "=" + session + "; Path=/; HttpOnly");
        });
        StubServer.route("/admission/my", r -> {
            JsonObject account = null;
            String cookie = r.header("Cookie");
            for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION)) {
                    account = sessions.get(kv[1]);
                }
            }
            if (account == null) {
                return new StubServer.Response(401, "text/html; charset=utf-8",
                        "<html><body><p>Sign in to see your application.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "text/html; charset=utf-8", page(account).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Integer applicant(JsonObject account) {
        return account == null ? null : account.get("ApplicantId").getAsInt();
    }

    /**
     * Applies the body's action to the applicant's declarations and registers the request; returns its number,
     * or null (nothing changed) when the action is unknown, lacks a reason it needs or is not allowed for one of the
     * declarations.
     */
    private static String apply(int applicantId, JsonObject body) {
        JsonObject application = applications.get(applicantId);
        JsonArray declarations = application.getAsJsonArray("Declarations");
        if (body.has("RevokeDocuments")) {
            String reason = body.get("RevokeDocuments").getAsString();
            if (!application.get("CanRevokeDocuments").getAsBoolean() || reason.trim().isEmpty()) {
                return null;
            }
            for (JsonElement d : declarations) {
                close(d.getAsJsonObject(), "Documents revoked", 221);
                d.getAsJsonObject().addProperty("CanRevokeDocuments", false);
            }
            application.addProperty("CanRevokeDocuments", false);
            return register(applicantId, 3, reason);
        }
        String[][] actions = {{"AgreedToEnrollement", "CanConcludeAgreement", "5"}, {"RevokeFromEnrollement", "CanRevokeAgreement", "8"},
                {"Deleted", "CanDeleteSpecialty", "2"}, {"RefuseFromSpecialty", "CanRefuse", "4"},
                {"RefusedFromEnrollement", "CanRefuseEnrollment", "7"}};
        for (String[] action : actions) {
            if (!body.has(action[0])) {
                continue;
            }
            List<JsonObject> chosen = new ArrayList<>();
            List<String> described = new ArrayList<>();
            for (JsonElement item : body.getAsJsonArray(action[0])) {
                // The consent names bare declarations; every other action gives each one with the applicant's reason.
                if (item.isJsonObject() == action[0].equals("AgreedToEnrollement")
                        || item.isJsonObject() && item.getAsJsonObject().get("Reason").getAsString().trim().isEmpty()) {
                    return null;
                }
                int kodCont = item.isJsonObject() ? item.getAsJsonObject().get("Kod_cont").getAsInt() : item.getAsInt();
                JsonObject declaration = find(declarations, kodCont);
                if (declaration == null || !declaration.get(action[1]).getAsBoolean()) {
                    return null;
                }
                chosen.add(declaration);
                String what = declaration.get("SpecialtyCode").getAsString() + " " + declaration.get("SpecialtyName").getAsString();
                described.add(item.isJsonObject() ? what + ": " + item.getAsJsonObject().get("Reason").getAsString() : what);
            }
            if (chosen.isEmpty()) {
                return null;
            }
            for (JsonObject declaration : chosen) {
                switch (action[0]) {
                    case "AgreedToEnrollement":
                    case "RevokeFromEnrollement":
                        boolean agreed = action[0].equals("AgreedToEnrollement");
                        declaration.addProperty("IsAgreement", agreed);
                        declaration.addProperty("CanConcludeAgreement", !agreed);
                        declaration.addProperty("CanRevokeAgreement", agreed);
                        break;
                    case "Deleted":
                        declarations.remove(declaration);
                        break;
                    case "RefuseFromSpecialty":
                        close(declaration, "Refused the competition", 162);
                        break;
                    default:
                        close(declaration, "Refused enrollment", 196);
                }
            }
            return register(applicantId, Integer.parseInt(action[2]), String.join("; ", described));
        }
        return null;
    }

    private static JsonObject find(JsonArray declarations, int kodCont) {
        for (JsonElement d : declarations) {
            if (d.getAsJsonObject().get("kod_cont").getAsInt() == kodCont) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    /** The declaration leaves the competition: a final state, no action left but revoking all documents. */
    private static void close(JsonObject declaration, String state, int stateId) {
        declaration.addProperty("State", state);
        declaration.addProperty("StateId", stateId);
        for (String flag : FLAGS) {
            declaration.addProperty(flag, false);
        }
    }

    private static String register(int applicantId, int typeId, String description) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        String number = String.format("2021-%06d", ++requestCount);
        JsonObject request = new JsonObject();
        request.addProperty("Id", requestCount);
        request.addProperty("Number", number);
        request.addProperty("CreateDate", now);
        request.addProperty("NMotion", "New");
        request.addProperty("Date", now);
        request.addProperty("RequestTypeId", typeId);
        request.addProperty("RequestTypeName", requestTypes.get(String.valueOf(typeId)).getAsString());
        request.addProperty("MotionTypeId", 1);
        request.addProperty("Description", description);
        requests.computeIfAbsent(applicantId, k -> new JsonArray()).add(request);
        return number;
    }

    /** The admission page: the applicant's competitions, a form for a new one and a contract form, run by "app". */
    private static String page(JsonObject account) {
        StringBuilder rows = new StringBuilder();
        JsonObject application = applications.get(applicant(account));
        for (JsonElement d : application == null ? new JsonArray() : application.getAsJsonArray("Declarations")) {
            JsonObject declaration = d.getAsJsonObject();
            rows.append("<li>").append(declaration.get("SpecialtyCode").getAsString()).append(' ')
                    .append(declaration.get("SpecialtyName").getAsString()).append(" (")
                    .append(declaration.get("State").getAsString()).append(")</li>");
        }
        return "<html><head><title>My application</title><script>var app = {"
                + " addRequestToEducation: function () { document.getElementById('new-request-form').style.display = 'block'; },"
                + " concludeContract: function (o) { var f = document.getElementById('contract-form');"
                + " f.style.display = 'block'; f.elements['kod_cont'].value = o.kod_cont; } };</script></head><body>"
                + "<h1>" + account.get("Name").getAsString() + "</h1><ul>" + rows + "</ul>"
                + "<section id=\"new-requests\"><form id=\"new-request-form\" style=\"display:none\">"
                + "<input name=\"specialty\" placeholder=\"Speciality\"><button>Add a competition</button></form></section>"
                + "<form id=\"contract-form\" style=\"display:none\"><input type=\"hidden\" name=\"kod_cont\">"
                + "<input name=\"payer\" placeholder=\"Payer\"><button>Conclude a contract</button></form></body></html>";
    }

    private static String data(JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add("Data", value);
        return reply.toString();
    }

    private static StubServer.Response unauthorized() {
        return new StubServer.Response(401, "application/json", "{\"Data\":null}".getBytes(StandardCharsets.UTF_8));
    }
}
