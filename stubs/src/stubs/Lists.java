/*
 * Stand-in for the ranking-list calls (R.string.url_api_filters, url_api_listtypes, url_api_lists) of the older
 * admission API. Seed: stubs/data/lists.json (filters by year, list types with their rules, competition groups
 * ("specialities") and their applicants). List types are offered for the chosen institution, form, level and
 * financing; rows are built from the applicants of the chosen group (or of all matching groups), filtered by the
 * type's conditions and the agreement box, ranked, and paged by offset and count.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Lists {
    private static JsonObject data;

    private Lists() {
    }

    static void install() throws IOException {
        data = StubServer.data("lists");
        StubServer.route("/api/lists/filters", r -> data.getAsJsonArray("filters"));
        StubServer.route("/api/lists/listtypes", r -> listTypes(r.json().getAsJsonObject()));
        StubServer.route("/api/lists/rows", r -> rows(r.json().getAsJsonObject()));
    }

    private static JsonObject listTypes(JsonObject q) {
        List<JsonObject> groups = groups(q);
        JsonArray types = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("listtypes")) {
            JsonObject lt = e.getAsJsonObject();
            JsonObject type = new JsonObject();
            type.add("Type", lt.get("Type"));
            type.add("Title", lt.get("Title"));
            boolean fits = fits(lt, q);
            type.addProperty("IsAvailable", fits && !groups.isEmpty());
            type.addProperty("UnavailableReason", !fits ? lt.get("Reason").getAsString()
                    : groups.isEmpty() ? "No admission for this choice" : "");
            types.add(type);
        }
        JsonArray specialities = new JsonArray();
        for (JsonObject g : groups) {
            JsonObject s = new JsonObject();
            s.add("Id", g.get("Id"));
            s.addProperty("Name", g.get("Code").getAsString() + " " + g.get("Name").getAsString());
            specialities.add(s);
        }
        JsonObject reply = new JsonObject();
        reply.add("ListTypes", types);
        reply.add("Specialities", specialities);
        return reply;
    }

    private static JsonArray rows(JsonObject q) {
        JsonObject lt = null;
        for (JsonElement e : data.getAsJsonArray("listtypes")) {
            if (e.getAsJsonObject().get("Type").getAsInt() == q.get("type").getAsInt()) {
                lt = e.getAsJsonObject();
            }
        }
        JsonArray page = new JsonArray();
        if (lt == null || !fits(lt, q)) {
            return page;
        }
        List<JsonObject> groups = groups(q);
        String kind = lt.get("Rows").getAsString();
        if (kind.equals("speciality")) {
            int specialtyId = q.has("specialtyId") ? q.get("specialtyId").getAsInt() : 0;
            groups.removeIf(g -> g.get("Id").getAsInt() != specialtyId);
        }
        List<JsonObject> rows = new ArrayList<>();
        if (kind.equals("summary")) {
            for (JsonObject g : groups) {
                rows.add(row(g, null));
            }
        } else {
            List<JsonObject> applicants = new ArrayList<>();
            boolean agreedOnly = q.has("isAgreed") && q.get("isAgreed").getAsBoolean();
            for (JsonElement e : data.getAsJsonArray("applicants")) {
                JsonObject a = e.getAsJsonObject();
                if (groupOf(a, groups) != null && contains(lt.getAsJsonArray("Conditions"), a.get("Condition").getAsInt())
                        && (!agreedOnly || flag(a, "Agreement"))) {
                    applicants.add(a);
                }
            }
            if (lt.get("Order").getAsString().equals("Score")) {
                // those admitted without exams head a competitive list, then the rest by score
                applicants.sort(Comparator.comparingInt((JsonObject a) -> a.get("Condition").getAsInt() == 2 ? 0 : 1)
                        .thenComparing(Comparator.comparingInt((JsonObject a) -> a.get("Score").getAsInt()).reversed()));
            } else {
                applicants.sort(Comparator.comparing((JsonObject a) -> a.get("Name").getAsString()));
            }
            for (JsonObject a : applicants) {
                rows.add(row(groupOf(a, groups), a));
            }
        }
        int offset = Math.max(q.get("offset").getAsInt(), 0);
        int end = Math.min(rows.size(), offset + Math.max(q.get("count").getAsInt(), 0));
        for (int i = offset; i < end; i++) {
            JsonObject row = rows.get(i);
            row.addProperty("Id", i + 1);
            page.add(row);
        }
        return page;
    }

    /** The competition groups of the year, institution, form, level and financing asked for. */
    private static List<JsonObject> groups(JsonObject q) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("specialities")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("Year").getAsInt() == q.get("year").getAsInt()
                    && g.get("Institution").getAsInt() == q.get("institutionId").getAsInt()
                    && g.get("Form").getAsInt() == q.get("educationFormId").getAsInt()
                    && g.get("Level").getAsInt() == q.get("educationLevelId").getAsInt()
                    && g.get("Financing").getAsInt() == q.get("financingTypeId").getAsInt()) {
                groups.add(g);
            }
        }
        return groups;
    }

    /** Whether a list type applies to the financing and level asked for (no rule: it always applies). */
    private static boolean fits(JsonObject lt, JsonObject q) {
        return (!lt.has("Financing") || contains(lt.getAsJsonArray("Financing"), q.get("financingTypeId").getAsInt()))
                && (!lt.has("Levels") || contains(lt.getAsJsonArray("Levels"), q.get("educationLevelId").getAsInt()));
    }

    private static JsonObject groupOf(JsonObject applicant, List<JsonObject> groups) {
        for (JsonObject g : groups) {
            if (g.get("Id").getAsInt() == applicant.get("Speciality").getAsInt()) {
                return g;
            }
        }
        return null;
    }

    /** One row in the shape JsonParser.getLists reads: the group's plan and counts, and the applicant (if any). */
    private static JsonObject row(JsonObject g, JsonObject a) {
        int claims = 0, originals = 0, noExam = 0, vip = 0, target = 0, agreements = 0;
        for (JsonElement e : data.getAsJsonArray("applicants")) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("Speciality").getAsInt() == g.get("Id").getAsInt()) {
                int condition = other.get("Condition").getAsInt();
                claims++;
                originals += flag(other, "Original") ? 1 : 0;
                noExam += condition == 2 ? 1 : 0;
                vip += condition == 3 ? 1 : 0;
                target += condition == 4 ? 1 : 0;
                agreements += flag(other, "Agreement") ? 1 : 0;
            }
        }
        int plan = g.get("Plan").getAsInt();
        int planfact = plan - g.get("PlanTarget").getAsInt() - g.get("PlanVip").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("planfact", planfact);
        row.addProperty("planfact80", planfact * 8 / 10);
        row.add("PlanVip", g.get("PlanVip"));
        row.add("PlanTarget", g.get("PlanTarget"));
        row.addProperty("Claims", claims);
        row.addProperty("OriginClaims", originals);
        row.addProperty("NoExamClaims", noExam);
        row.addProperty("VipClaims", vip);
        row.addProperty("TargetClaims", target);
        row.addProperty("AgreementClaims", agreements);
        int condition = a == null ? 0 : a.get("Condition").getAsInt();
        row.addProperty("Subjects", a == null ? "" : text(a, "Subjects", "Mathematics; Physics; Russian"));
        row.addProperty("IsViaRNE", a != null && condition != 2);
        row.addProperty("IsViaInternalExam", a != null && flag(a, "InternalExam"));
        row.addProperty("Condition", a == null ? "" : data.getAsJsonObject("conditions").get(String.valueOf(condition)).getAsString());
        row.addProperty("ConditionType", condition);
        row.addProperty("ClaimAccepted", a != null);
        row.addProperty("Recommended", false);
        row.addProperty("Description", a == null ? "" : text(a, "Description", ""));
        row.addProperty("Priority", a == null ? 0 : a.has("Priority") ? a.get("Priority").getAsInt() : 1);
        row.addProperty("IsPrerogativeRight", condition == 3);
        row.addProperty("IAScore", a != null && a.has("IAScore") ? a.get("IAScore").getAsInt() : 0);
        JsonObject institution = institution(g);
        row.add("Institution", institution.get("Name"));
        row.add("SpecialtyCode", g.get("Code"));
        row.add("Specialty", g.get("Name"));
        row.add("EducationForm", name(institution.getAsJsonArray("EducationForms"), g.get("Form").getAsInt()));
        row.add("EducationLevel", name(institution.getAsJsonArray("EducationLevels"), g.get("Level").getAsInt()));
        row.add("FinancingType", name(institution.getAsJsonArray("FinancingTypes"), g.get("Financing").getAsInt()));
        row.addProperty("Score", a == null ? 0 : a.get("Score").getAsInt());
        row.addProperty("Plan", plan);
        row.addProperty("IsOriginal", a != null && flag(a, "Original"));
        row.addProperty("IsAgreement", a != null && flag(a, "Agreement"));
        row.addProperty("Id", 0);
        row.addProperty("Name", a == null ? "" : a.get("Name").getAsString());
        return row;
    }

    private static JsonObject institution(JsonObject g) {
        for (JsonElement f : data.getAsJsonArray("filters")) {
            if (f.getAsJsonObject().get("Year").getAsInt() == g.get("Year").getAsInt()) {
                for (JsonElement i : f.getAsJsonObject().getAsJsonArray("Institutions")) {
                    if (i.getAsJsonObject().get("Id").getAsInt() == g.get("Institution").getAsInt()) {
                        return i.getAsJsonObject();
                    }
                }
            }
        }
        throw new IllegalStateException("no institution for group " + g.get("Id"));
    }

    private static JsonElement name(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) {
                return e.getAsJsonObject().get("Name");
            }
        }
        throw new IllegalStateException("no name for id " + id);
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) ? o.get(key).getAsString() : fallback;
    }
}
