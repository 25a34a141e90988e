/*
 * Stand-in for the application form's steps 6-9 look-ups (exam reasons and languages, disciplines for exams,
 * individual achievements, nationalities, foreign languages), the photo upload and the sending of the application.
 * Seed data: stubs/data/form2.json. Uploaded photos and accepted applications are kept in memory until the next start().
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApplicationSend {
    /** Uploaded images by guid. */
    public static final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    /** The name given to each uploaded image, by guid. */
    public static final Map<String, String> photoNames = new ConcurrentHashMap<>();
    /** Applications accepted by sendrequest, in order. */
    public static final List<JsonObject> applications = new CopyOnWriteArrayList<>();

    private static JsonObject data;

    private ApplicationSend() {
    }

    static void install() throws IOException {
        data = StubServer.data("form2");
        photos.clear();
        photoNames.clear();
        applications.clear();
        StubServer.route("/Admission/GetExamReason", r -> list(r, "examReasons"));
        StubServer.route("/Admission/GetExamLanguages", r -> list(r, "examLanguages"));
        StubServer.route("/Admission/GetNationalty", r -> list(r, "nationalities"));
        StubServer.route("/Admission/GetEducationLanguage", r -> list(r, "educationLanguages"));
        StubServer.route("/Admission/GetDisciplinesForExams", r -> byIds(r, "disciplines", "profiles"));
        StubServer.route("/Admission/GetAbitArchievements", r -> byIds(r, "achievements", "campaigns"));
        StubServer.route("/admission/UploadPhoto", ApplicationSend::upload);
        StubServer.route("/admission/sendrequest", ApplicationSend::send);
    }

    /** A plain {Id, Name} list; the app always sends its language as "lang". */
    private static Object list(StubServer.Request r, String key) throws IOException {
        if (form(r).get("lang") == null) {
            return bad("lang is required");
        }
        return idNames(data.getAsJsonArray(key), null, null);
    }

    /** The items linked (through the field "link") to any of the multipart ids[i] sent, each once. */
    private static Object byIds(StubServer.Request r, String key, String link) {
        Set<Integer> ids = new HashSet<>();
        boolean lang = false;
        for (StubServer.Part part : r.parts()) {
            if (part.name != null && part.name.startsWith("ids[")) {
                ids.add(Integer.parseInt(part.text().trim()));
            }
            lang |= "lang".equals(part.name);
        }
        if (!lang) {
            return bad("lang is required");
        }
        return idNames(data.getAsJsonArray(key), link, ids);
    }

    private static JsonArray idNames(JsonArray items, String link, Set<Integer> ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            boolean linked = link == null;
            if (!linked) {
                for (JsonElement id : item.getAsJsonArray(link)) {
                    linked |= ids.contains(id.getAsInt());
                }
            }
            if (linked) {
                JsonObject o = new JsonObject();
                o.add("Id", item.get("Id"));
                o.add("Name", item.get("Name"));
                out.add(o);
            }
        }
        return out;
    }

    /** Form field "photo" = "data:image/...;base64,<bytes>": stores the image, answers {name, guid}. */
    private static Object upload(StubServer.Request r) throws IOException {
        String photo = form(r).get("photo");
        int comma = photo == null ? -1 : photo.indexOf(";base64,");
        if (comma < 0 || !photo.startsWith("data:image/")) {
            return bad("photo must be a base64 data URI");
        }
        byte[] bytes = Base64.getMimeDecoder().decode(photo.substring(comma + 8));
        boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        if (!jpeg && !png) {
            return bad("not an image");
        }
        String guid = UUID.randomUUID().toString();
        String name = "photo_" + (photos.size() + 1) + (jpeg ? ".jpg" : ".png");
        photos.put(guid, bytes);
        photoNames.put(guid, name);
        JsonObject answer = new JsonObject();
        answer.addProperty("name", name);
        answer.addProperty("guid", guid);
        return answer;
    }

    /** Accepts a complete application whose every file was uploaded here: {"success": true|false}. */
    private static Object send(StubServer.Request r) {
        JsonObject application = r.json().getAsJsonObject();
        boolean ok = complete(application) && filesUploaded(application);
        if (ok) {
            applications.add(application);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", ok);
        return answer;
    }

    private static boolean complete(JsonObject a) {
        JsonObject common = object(a, "AbitCommonInfo");
        JsonObject document = object(a, "AbitDocument");
        JsonObject edu = object(a, "AbitEduDocument");
        JsonObject extra = object(a, "AdditionalInfo");
        JsonObject reg = extra == null ? null : object(extra, "RegAddress");
        return common != null && filled(common, "Surname") && filled(common, "Name") && filled(common, "BirthDate")
                && document != null && number(document, "CitizenshipId") != 0 && number(document, "DocTypeId") != 0
                && nonEmpty(document, "UploadedFilesArray")
                && edu != null && number(edu, "EduDocTypeId") != 0
                && nonEmpty(a, "AbitRequestsForEducation")
                && a.get("AbitEgeList") instanceof JsonArray
                && object(a, "AbitExamination") != null
                && a.get("AbitArchievements") instanceof JsonArray
                && extra != null && filled(extra, "Email") && nonEmpty(extra, "PhoneNumbers")
                && reg != null && number(reg, "CountryId") != 0 && number(reg, "CityId") != 0
                && nonEmpty(a, "FinalFilesArray");
    }

    /** Every {Name, Guid} in any *FilesArray of the application names an image uploaded here. */
    private static boolean filesUploaded(JsonElement e) {
        if (e instanceof JsonArray) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (!filesUploaded(item)) {
                    return false;
                }
            }
        } else if (e instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (field.getKey().endsWith("FilesArray") && field.getValue() instanceof JsonArray) {
                    for (JsonElement file : field.getValue().getAsJsonArray()) {
                        String guid = string(file.getAsJsonObject(), "Guid");
                        if (guid == null || !string(file.getAsJsonObject(), "Name").equals(photoNames.get(guid))) {
                            return false;
                        }
                    }
                } else if (!filesUploaded(field.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonObject ? e.getAsJsonObject() : null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean filled(JsonObject o, String key) {
        String s = string(o, key);
        return s != null && !s.trim().isEmpty();
    }

    private static int number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static boolean nonEmpty(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonArray && e.getAsJsonArray().size() > 0;
    }

    private static StubServer.Response bad(String why) {
        return new StubServer.Response(400, "text/plain", why.getBytes(StandardCharsets.UTF_8));
    }

    /** The fields of an application/x-www-form-urlencoded body. */
    static Map<String, String> form(StubServer.Request r) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : r.text().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
