/*
 * Stand-in for the application form's steps 1-5 look-ups (addresses, citizenships, document types, admission table, conditions, disciplines).
 * Address search (FindAddressPart) finds the entries of the asked level (part) below the parent's TreeKey whose name
 * contains the typed text; the elective groups (GetSelectiveDisciplinesForEge) are those of the profile ids sent.
 * The other look-ups are reference lists of stubs/data/form.json. Every call needs the form value "lang".
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ApplicationForm {
    private static JsonObject data;

    private ApplicationForm() {
    }

    static void install() throws IOException {
        data = StubServer.data("form");
        StubServer.route("/admission/FindAddressPart", r -> {
            Map<String, String> form = form(r.text());
            if (!form.containsKey("address") || !form.containsKey("part")) {
                return new StubServer.Response(400, "text/plain", "address and part required".getBytes(StandardCharsets.UTF_8));
            }
            String text = form.get("address").trim().toLowerCase(Locale.ROOT);
            int part = Integer.parseInt(form.get("part"));
            String parent = form.getOrDefault("TreeKey", "");
            int count = Integer.parseInt(form.getOrDefault("count", "10"));
            JsonArray found = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("addresses")) {
                JsonObject a = e.getAsJsonObject();
                String key = a.get("TreeKey").getAsString();
                if (found.size() < count && a.get("part").getAsInt() == part
                        && (parent.isEmpty() || key.startsWith(parent + "."))
                        && a.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                    JsonObject out = new JsonObject();
                    out.add("Id", a.get("Id"));
                    out.add("Name", a.get("Name"));
                    out.add("TreeKey", a.get("TreeKey"));
                    found.add(out);
                }
            }
            return found;
        });
        list(data, "/Admission/GetCitizenships", "citizenships");
        list(data, "/Admission/GetAbitIdenticationDocumentTypes", "identityDocumentTypes");
        list(data, "/Admission/GetAbitEduDocumentTypes", "educationDocumentTypes");
        list(data, "/Admission/GetBigTableTest", "bigTable");
        // the path's first letter of "Сondition" is the Cyrillic С (U+0421), as the app spells it
        list(data, "/Admission/Get\u0421onditionOfParticipation", "conditionsOfParticipation");
        list(data, "/Admission/GetAdvantageRightDocuments", "advantageRightDocuments");
        list(data, "/Admission/GetEgeDisciplines", "egeDisciplines");
        StubServer.route("/admission/GetSelectiveDisciplinesForEge", ApplicationForm::electives);
    }

    /** The elective groups of the profile ids sent (multipart "ids[N]"); tests may route to it after a hold. */
    public static Object electives(StubServer.Request r) {
        boolean lang = false;
        Set<Integer> profiles = new HashSet<>();
        for (StubServer.Part p : r.parts()) {
            if ("lang".equals(p.name)) {
                lang = true;
            } else if (p.name != null && p.name.startsWith("ids[")) {
                profiles.add(Integer.parseInt(p.text().trim()));
            }
        }
        if (!lang) {
            return new StubServer.Response(400, "text/plain", "lang required".getBytes(StandardCharsets.UTF_8));
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("selectiveDisciplines")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if (profiles.contains(row.remove("profileId").getAsInt())) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void list(JsonObject data, String path, String name) {
        StubServer.route(path, r -> form(r.text()).containsKey("lang") ? data.getAsJsonArray(name)
                : new StubServer.Response(400, "text/plain", "lang required".getBytes(StandardCharsets.UTF_8)));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
