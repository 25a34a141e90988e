/*
 * Stand-in for the e-campus notification call (R.string.url_api_notification) of the token's applicant:
 * answers {"Data":[messages]} of the applicant that the token was issued to (seed: stubs/data/notifications.json,
 * keyed by ApplicantId); an unknown token gets 401.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Notifications {
    private static JsonObject messages;

    private Notifications() {
    }

    static void install() throws IOException {
        messages = StubServer.data("notifications").getAsJsonObject("messages");
        StubServer.route("/api/notifications", r -> {
            JsonObject applicant = Accounts.applicantOf(r);
            if (applicant == null) {
                return new StubServer.Response(401, "application/json", "{\"Data\":null}".getBytes(StandardCharsets.UTF_8));
            }
            String id = applicant.get("ApplicantId").getAsString();
            JsonObject reply = new JsonObject();
            reply.add("Data", messages.has(id) ? messages.getAsJsonArray(id) : new JsonArray());
            return reply;
        });
    }
}
