/*
 * Stand-in for the admission office's contacts by city (R.string.url_api_contacts): the offices of
 * stubs/data/help.json, in the {"Data":[...]} form that JsonParser.getContacts reads.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

final class Help {
    private Help() {
    }

    static void install() throws IOException {
        JsonArray contacts = StubServer.data("help").getAsJsonArray("contacts");
        StubServer.route("/api/contacts", r -> {
            JsonObject reply = new JsonObject();
            reply.add("Data", contacts.deepCopy());
            return reply;
        });
    }
}
