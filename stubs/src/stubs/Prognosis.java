/*
 * Stand-in for the prognosis calls: the exam subjects (R.string.url_api_marks) and the chances of admission
 * (R.string.url_api_prognosis) computed from the marks sent, {"marks":[{"Id","Mark","Name"}]}, against each
 * speciality's disciplines and last passing score in stubs/data/prognosis.json. Answers best chance first.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Prognosis {
    private Prognosis() {
    }

    static void install() throws IOException {
        JsonObject data = StubServer.data("prognosis");
        JsonArray subjects = data.getAsJsonArray("subjects");
        JsonArray specialities = data.getAsJsonArray("specialities");
        Map<Integer, String> names = new HashMap<>();
        for (JsonElement s : subjects) {
            names.put(s.getAsJsonObject().get("Id").getAsInt(), s.getAsJsonObject().get("Name").getAsString());
        }
        StubServer.route("/api/prognosis/marks", r -> {
            JsonArray reply = new JsonArray();
            for (JsonElement s : subjects) {
                JsonObject subject = s.getAsJsonObject().deepCopy();
                subject.add("Mark", JsonNull.INSTANCE);
                reply.add(subject);
            }
            return reply;
        });
        StubServer.route("/api/prognosis/chances", r -> {
            Map<Integer, Integer> marks = new HashMap<>();
            for (JsonElement m : r.json().getAsJsonObject().getAsJsonArray("marks")) {
                JsonObject mark = m.getAsJsonObject();
                if (!mark.get("Mark").isJsonNull()) {
                    marks.put(mark.get("Id").getAsInt(), mark.get("Mark").getAsInt());
                }
            }
            List<JsonObject> chances = new ArrayList<>();
            for (JsonElement s : specialities) {
                chances.add(chance(s.getAsJsonObject(), marks, names));
            }
            chances.sort(Comparator.comparingDouble((JsonObject c) -> -c.get("Possibility").getAsDouble())
                    .thenComparing(c -> c.get("Code").getAsString()));
            JsonArray reply = new JsonArray();
            chances.forEach(reply::add);
            return reply;
        });
    }

    /**
     * A speciality's chance: with a mark (1..100) in each of its disciplines, 50% at the passing score, 2.5% more
     * or less per point above or below it, kept within 1..99; without one of them, 0 (no estimate).
     */
    private static JsonObject chance(JsonObject speciality, Map<Integer, Integer> marks, Map<Integer, String> names) {
        int passing = speciality.get("PassingScore").getAsInt();
        int sum = 0;
        boolean complete = true;
        List<String> disciplines = new ArrayList<>();
        for (JsonElement d : speciality.getAsJsonArray("Disciplines")) {
            int mark = marks.getOrDefault(d.getAsInt(), 0);
            complete &= mark > 0 && mark <= 100;
            sum += mark;
            disciplines.add(names.get(d.getAsInt()));
        }
        double possibility = complete ? Math.max(1, Math.min(99, 50 + 2.5 * (sum - passing))) : 0;
        JsonObject chance = new JsonObject();
        chance.addProperty("Code", speciality.get("Code").getAsString());
        chance.addProperty("Name", speciality.get("Name").getAsString());
        chance.addProperty("Disciplines", String.join("; ", disciplines));
        chance.addProperty("Filial", speciality.get("Filial").getAsString());
        chance.addProperty("Scores", complete ? "Passing score " + passing + ", yours " + sum : "Passing score " + passing);
        chance.addProperty("EducationLevel", speciality.get("EducationLevel").getAsString());
        chance.addProperty("EducationForm", speciality.get("EducationForm").getAsString());
        chance.addProperty("Possibility", possibility);
        chance.addProperty("InApplication", false);
        return chance;
    }
}
