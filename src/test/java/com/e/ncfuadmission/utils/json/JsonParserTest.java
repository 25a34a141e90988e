/*
 * Feeds JsonParser hand-written JSON for each server payload and checks how values map onto
 * data-model fields, including how nulls, padded strings and missing keys are treated. Most feeds
 * are read from a "Data" wrapper, but marks, chances, filters and lists are bare arrays, and the
 * wrong shape throws. A required key that is missing makes the getter throw JSONException. Null
 * input gives an empty list or null for the getters tested that way. The class runs under
 * Robolectric because the org.json classes come from the Android framework.
 */
package com.e.ncfuadmission.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.e.ncfuadmission.utils.datamodels.Contact;
import com.e.ncfuadmission.utils.datamodels.Declaration;
import com.e.ncfuadmission.utils.datamodels.ECampusApplication;
import com.e.ncfuadmission.utils.datamodels.ECampusContract;
import com.e.ncfuadmission.utils.datamodels.ECampusNotification;
import com.e.ncfuadmission.utils.datamodels.ECampusRequest;
import com.e.ncfuadmission.utils.datamodels.ECampusUserInfo;
import com.e.ncfuadmission.utils.datamodels.Filter;
import com.e.ncfuadmission.utils.datamodels.Institution;
import com.e.ncfuadmission.utils.datamodels.ListTypeSpeciality;
import com.e.ncfuadmission.utils.datamodels.Mark;
import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.datamodels.SpecialityChance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own parser.
     */
    private final JsonParser parser = new JsonParser();

    @Test
    public void feedsOfTheHomeScreenAndTheirRequiredKeys() throws Exception {
        // Padded " Stavropol " is trimmed, a null Phone becomes "", and an absent Web also becomes
        // "".
        List<Contact> contacts = parser.getContacts("{\"Data\":[{\"City\":\" Stavropol \",\"Phone\":null,"
                + "\"EMail\":\"a@b.example\",\"Latitude\":45.04,\"Longitude\":41.97}]}");
        Contact contact = contacts.get(0);
        assertEquals("Stavropol", contact.city);
        assertEquals("", contact.phone);
        assertEquals("", contact.web);
        assertEquals("a@b.example", contact.eMail);
        assertEquals(45.04f, contact.latitude, 0.001);
        assertEquals(41.97f, contact.longitude, 0.001);
        // Latitude and Longitude alone are not enough: the other contact keys are required.
        assertThrows(JSONException.class, () -> parser.getContacts("{\"Data\":[{\"Latitude\":1,\"Longitude\":2}]}"));
        // Null input yields an empty list, not an exception.
        assertTrue(parser.getContacts(null).isEmpty());

        News news = parser.getNews("{\"Data\":[{\"Title\":\"T\",\"Link\":\"L\",\"Description\":\"D\",\"PubDate\":\"P\","
                + "\"Date\":\"<b>1</b>&amp;nbps;2\",\"Short_Description\":\"S\",\"Full_Description\":\"F\","
                + "\"Url\":\"https://u.example/\",\"Img\":\"https://i.example/a.png\"}]}").get(0);
        // The date text loses its markup and its entity text turns into a dash:
        // "<b>1</b>&amp;nbps;2" gives "1-2".
        assertEquals("1-2", news.date);
        assertEquals("https://i.example/a.png", news.img);
        assertThrows(JSONException.class, () -> parser.getNews("{\"Data\":[{\"Title\":\"T\"}]}"));

        assertEquals("https://d.example/r.pdf",
                parser.getDocuments("{\"Data\":[{\"Name\":\"Rules\",\"Href\":\"https://d.example/r.pdf\"}]}").get(0).href);
        // Documents must come inside the "Data" wrapper, so a bare array throws.
        assertThrows(JSONException.class, () -> parser.getDocuments("[]"));

        // The calendar name is trimmed like the other names.
        assertEquals("Exams", parser.getIntrantCalendar("{\"Data\":[{\"Type\":1,\"Name\":\" Exams \","
                + "\"Date\":\"2021-07-20\",\"Level\":2,\"LevelName\":\"L\"}]}").get(0).name);
    }

    @Test
    public void bareArraysOfMarksAndChances() throws Exception {
        // A null Mark becomes 0, the text "87" becomes 87, and " Math " is trimmed.
        List<Mark> marks = parser.getMarks("[{\"Id\":1,\"Mark\":null,\"Name\":\" Math \"},{\"Id\":2,\"Mark\":\"87\",\"Name\":\"Physics\"}]");
        assertEquals(Integer.valueOf(0), marks.get(0).mark);
        assertEquals("Math", marks.get(0).name);
        assertEquals(Integer.valueOf(87), marks.get(1).mark);
        // Mark text is parsed as a whole number, so "4.5" throws NumberFormatException rather than
        // JSONException.
        assertThrows(NumberFormatException.class, () -> parser.getMarks("[{\"Id\":1,\"Mark\":\"4.5\",\"Name\":\"M\"}]"));
        // getJsonObject writes the list under "marks" with keys Id, Mark, Name, and Mark as a
        // number, so the parsed 0 and 87 come out unquoted.
        assertEquals("{\"marks\":[{\"Id\":1,\"Mark\":0,\"Name\":\"Math\"},{\"Id\":2,\"Mark\":87,\"Name\":\"Physics\"}]}",
                parser.getJsonObject(Arrays.asList((Object) marks.get(0), marks.get(1))));

        String chance = "{\"Code\":\"09.03.01\",\"Name\":\"CS\",\"Disciplines\":\"M\",\"Filial\":\"F\",\"Scores\":\"200\","
                + "\"EducationLevel\":\"B\",\"EducationForm\":\"Full\",\"Possibility\":\"0.5\",\"InApplication\":true}";
        // number comes from the list position: the second of two equal entries gets "2." (index 1
        // plus one, then a dot), and Possibility text "0.5" becomes 0.5.
        List<SpecialityChance> chances = parser.getSpecialityChances("[" + chance + "," + chance + "]");
        assertEquals("2.", chances.get(1).number);
        assertEquals(0.5, chances.get(0).possibility, 0);
        // Chances must be a bare array, so a "Data" wrapper throws.
        assertThrows(JSONException.class, () -> parser.getSpecialityChances("{\"Data\":[]}"));
    }

    @Test
    public void filtersListTypesAndLists() throws Exception {
        // Filters nest institutions, each with its forms, levels and financing types; names are
        // trimmed at every level.
        List<Filter> filters = parser.getFilters("[{\"Year\":2021,\"Institutions\":[{\"Id\":7,\"Name\":\" Main \","
                + "\"EducationForms\":[{\"Id\":1,\"Name\":\"Full\"},{\"Id\":2,\"Name\":\"Part\"}],"
                + "\"EducationLevels\":[{\"Id\":13,\"Name\":\"Bachelor\"}],\"FinancingTypes\":[{\"Id\":3,\"Name\":\"Budget\"}]}]}]");
        assertEquals(Integer.valueOf(2021), filters.get(0).year);
        Institution institution = filters.get(0).institutions.get(0);
        assertEquals(Integer.valueOf(7), institution.id);
        assertEquals("Main", institution.name);
        assertEquals("Part", institution.educationForms.get(1).name);
        assertEquals(Integer.valueOf(13), institution.educationLevels.get(0).id);
        assertEquals("Budget", institution.financingTypes.get(0).name);
        // A missing FinancingTypes array throws even when the other arrays are present and empty.
        assertThrows(JSONException.class, () -> parser.getFilters("[{\"Year\":2021,\"Institutions\":[{\"Id\":7,\"Name\":\"M\","
                + "\"EducationForms\":[],\"EducationLevels\":[]}]}]"));

        // The whole object yields one ListTypeSpeciality holding both the list types and the
        // specialities.
        List<ListTypeSpeciality> types = parser.getListTypeSpecialities("{\"ListTypes\":[{\"Type\":8,\"Title\":\"Rating\","
                + "\"IsAvailable\":false,\"UnavailableReason\":\"Later\"}],\"Specialities\":[{\"Id\":5,\"Name\":\"CS\"}]}");
        assertEquals(1, types.size());
        assertFalse(types.get(0).listTypes.get(0).isAvailable);
        assertEquals(Integer.valueOf(5), types.get(0).specialities.get(0).id);
        // UnavailableReason is required even when IsAvailable is true.
        assertThrows(JSONException.class, () -> parser.getListTypeSpecialities("{\"ListTypes\":[{\"Type\":8,\"Title\":\"R\","
                + "\"IsAvailable\":true}],\"Specialities\":[]}"));

        JSONObject list = new JSONObject();
        // Each integer key gets its own number in order from 1 to 16, so planfact is 1 and Id is
        // 16; a key read into the wrong field would show a different number.
        int n = 0;
        for (String key : new String[]{"planfact", "planfact80", "PlanVip", "PlanTarget", "Claims", "OriginClaims",
                "NoExamClaims", "VipClaims", "TargetClaims", "AgreementClaims", "ConditionType", "Priority", "IAScore",
                "Score", "Plan", "Id"})
            list.put(key, ++n);
        for (String key : new String[]{"IsViaRNE", "IsViaInternalExam", "ClaimAccepted", "Recommended",
                "IsPrerogativeRight", "IsOriginal", "IsAgreement"})
            list.put(key, true);
        for (String key : new String[]{"Subjects", "Condition", "Description", "Institution", "SpecialtyCode",
                "Specialty", "EducationForm", "EducationLevel", "FinancingType", "Name"})
            list.put(key, key);
        // A null Subjects must come back as "", not as the text "null".
        list.put("Subjects", JSONObject.NULL);
        com.e.ncfuadmission.utils.datamodels.List row = parser.getLists("[" + list + "]").get(0);
        assertEquals(Integer.valueOf(1), row.planfact);
        assertEquals(Integer.valueOf(16), row.id);
        assertEquals("", row.subjects);
        assertEquals("Specialty", row.specialty);
        // Without planfact the row no longer parses.
        list.remove("planfact");
        assertThrows(JSONException.class, () -> parser.getLists("[" + list + "]"));
    }

    // The 48 Declaration keys in the order of the constructor, with the field each one lands in.
    private static final String[][] DECLARATION = {
            {"RegistrationNumber", "registrationNumber"}, {"Priority", "priority"},
            {"FinancingTypeCode", "financingTypeCode"}, {"EducationTypeCode", "educationTypeCode"}, {"State", "state"},
            {"StateId", "stateId"}, {"Rate", "rate"}, {"RateTotal", "rateTotal"}, {"CopiesTowards", "copiesTowards"},
            {"Priority1Towards", "priority1Towards"}, {"Priority2Towards", "priority2Towards"},
            {"Priority3Towards", "priority3Towards"}, {"Priority1TowardsAndAgreement", "priority1TowardsAndAgreement"},
            {"Priority2TowardsAndAgreement", "priority2TowardsAndAgreement"},
            {"Priority3TowardsAndAgreement", "priority3TowardsAndAgreement"}, {"Kod_ci", "kod_ci"},
            {"MaxAgreementCount", "maxAgreementCount"}, {"CurrentAgreementCount", "currentAgreementCount"},
            {"CanConcludeAgreement", "canConcludeAgreement"}, {"CanRevokeAgreement", "canRevokeAgreement"},
            {"CanRefuse", "canRefuse"}, {"CanConcludeContract", "canConcludeContract"},
            {"CanRefuseEnrollment", "canRefuseEnrollment"}, {"CanRevokeDocuments", "canRevokeDocuments"},
            {"CanDeleteSpecialty", "canDeleteSpecialty"}, {"SelectedCampaignId", "selectedCampaignId"},
            {"ConditionOfParticipationId", "conditionOfParticipationId"},
            {"ConditionOfParticipationName", "conditionOfParticipationName"}, {"EducationLevelId", "educationLevelId"},
            {"FinanceBasisId", "financeBasisId"}, {"EducationFormId", "educationFormId"}, {"SpecialtyId", "specialtyId"},
            {"kod_cont", "kod_cont"}, {"BeforeYou", "beforeYou"}, {"BeforeYouWithAgreement", "beforeYouWithAgreement"},
            {"Institution", "institution"}, {"SpecialtyCode", "specialtyCode"}, {"Specialty", "specialty"},
            {"SpecialtyName", "specialtyName"}, {"EducationForm", "educationForm"}, {"EducationLevel", "educationLevel"},
            {"FinancingType", "financingType"}, {"Score", "score"}, {"Plan", "plan"}, {"IsOriginal", "isOriginal"},
            {"IsAgreement", "isAgreement"}, {"Id", "id"}, {"Name", "name"}};

    @Test
    public void applicationReachesEveryDeclarationFieldAndResultList() throws Exception {
        // Distinct values per key: a number per Integer key, an alternating flag per Boolean key, the key as text.
        JSONObject declaration = new JSONObject();
        // Each key's value is chosen by reflecting on its field's type: Integer gives 100 + index,
        // Boolean gives true for even indexes, anything else gives the key's own name. So
        // "RegistrationNumber" at index 0 gets 100, true or its name.
        for (int i = 0; i < DECLARATION.length; i++) {
            Class<?> type = Declaration.class.getField(DECLARATION[i][1]).getType();
            declaration.put(DECLARATION[i][0], type == Integer.class ? (Object) (100 + i)
                    : type == Boolean.class ? (Object) (i % 2 == 0) : DECLARATION[i][0]);
        }
        JSONObject data = new JSONObject()
                .put("Declarations", new JSONArray().put(declaration))
                .put("RneResults", new JSONArray().put(new JSONObject().put("Subject", "Math").put("Score", 80)
                        .put("\u0421ertificateNumber", JSONObject.NULL).put("Year", 2021).put("Valid", true).put("IsChecked", false)))
                .put("ExResults", new JSONArray()
                        .put(new JSONObject().put("Subject", "Drawing").put("Score", JSONObject.NULL).put("DateExam", JSONObject.NULL))
                        .put(new JSONObject().put("Subject", "Physics").put("DateExam", "2099-07-20 10:00:00")))
                .put("IAResults", new JSONArray().put(new JSONObject().put("IAName", " Medal ").put("IAScore", 5)))
                .put("CanRevokeDocuments", true).put("IsAvailable", false).put("UnavailableReason", "Closed");

        // The payload is wrapped as {"Data": …} because this getter reads that wrapper.
        ECampusApplication application = parser.getECampusApplication(new JSONObject().put("Data", data).toString());

        Declaration parsed = application.declarations.get(0);
        // Every key's JSON value is compared with its field through reflection, and because the
        // values are distinct, a key read into a neighbouring field fails here.
        for (String[] keyField : DECLARATION)
            assertEquals(keyField[0], declaration.get(keyField[0]), Declaration.class.getField(keyField[1]).get(parsed));
        // A null certificate number becomes "", and IsChecked false is kept.
        assertEquals("", application.rneResults.get(0).certificateNumber);
        assertFalse(application.rneResults.get(0).isChecked);
        // Score stays null whether it is null (first result) or absent (second). A null DateExam
        // becomes "", and canEntryExam is then false.
        assertNull(application.exResults.get(0).score);
        assertEquals("", application.exResults.get(0).dateExam);
        assertFalse(application.exResults.get(0).canEntryExam());
        assertNull(application.exResults.get(1).score);
        // The exam date "2099-07-20 10:00:00" is shown as "20.07.2099 10:00"; with that date set,
        // canEntryExam is true.
        assertEquals("20.07.2099 10:00", application.exResults.get(1).getDateExam());
        assertTrue(application.exResults.get(1).canEntryExam());
        assertEquals("Medal", application.iaResults.get(0).iAName);
        assertTrue(application.canRevokeDocuments);
        assertFalse(application.isAvailable);
        assertEquals("Closed", application.unavailableReason);

        // The certificate key starts with a Cyrillic letter; the Latin spelling is not read.
        JSONObject rne = data.getJSONArray("RneResults").getJSONObject(0);
        rne.put("CertificateNumber", "1").remove("\u0421ertificateNumber");
        assertThrows(JSONException.class, () -> parser.getECampusApplication(new JSONObject().put("Data", data).toString()));
        // Null input gives null rather than an empty application.
        assertNull(parser.getECampusApplication(null));
    }

    @Test
    public void tokenUserInfoAndContract() throws Exception {
        // The token is the "Data" string itself: null Data gives null, and a missing "Data"
        // throws.
        assertEquals("abc", parser.getToken("{\"Data\":\"abc\"}"));
        assertNull(parser.getToken("{\"Data\":null}"));
        assertNull(parser.getResult("{\"Data\":null}"));
        assertThrows(JSONException.class, () -> parser.getToken("{\"Error\":\"x\"}"));

        // An absent hashtag stays null, while missing name keys throw.
        ECampusUserInfo user = parser.getECampusUserInfo("{\"Data\":{\"Uuid\":\"u\",\"Id\":1,\"LastName\":\"Ivanov\","
                + "\"FirstName\":\"Ivan\",\"MiddleName\":\"I\",\"Photo\":\"p\"}}");
        assertEquals("Ivanov", user.lastName);
        assertNull(user.hashtag);
        assertThrows(JSONException.class, () -> parser.getECampusUserInfo("{\"Data\":{\"Uuid\":\"u\",\"Id\":1}}"));

        // SummByYear arrives as text "250.5" and still parses as 250.5; the integer TotalSumm 1000
        // becomes 1000.0.
        ECampusContract contract = parser.getECampusContract("{\"Data\":{\"Uuid\":\"u\",\"Number\":\"N-1\","
                + "\"ConclusionDate\":\"d\",\"ContractType\":\"t\",\"PayerType\":\"p\",\"PaymentStatus\":\"s\","
                + "\"TotalSumm\":1000,\"SummByYear\":\"250.5\",\"PaidSumm\":0,\"LastPaymentDate\":\"l\","
                + "\"FileId\":\"f\",\"PaymentFileId\":\"pf\",\"CanPayForDogovor\":true}}");
        assertEquals(250.5, contract.summByYear, 0);
        assertEquals(1000.0, contract.totalSumm, 0);
        assertEquals("pf", contract.paymentFileId);
        assertTrue(contract.canPayForDogovor);
    }

    @Test
    public void notificationsAndRequests() throws Exception {
        // The template takes a message id (%d) and a raw JSON value for DateOfReading (%s), so the
        // same item can be built unread with null and read with a quoted date.
        String item = "{\"MessageId\":%d,\"Title\":\"T\",\"Message\":\"M\",\"DateOfCreation\":\"2021-09-18T09:27:00\","
                + "\"DateOfReading\":%s,\"ActionData\":null,\"ActionType\":null,\"ActivityKindColor\":\"#FF0000\","
                + "\"ActivityKindIcon\":\"i\",\"CategoryId\":5,\"NotificationImportanceId\":1}";
        List<ECampusNotification> notifications = parser.getECampusNotification("{\"Data\":["
                + String.format(item, 7, "null") + "," + String.format(item, 8, "\"2021-09-19\"") + "]}");
        ECampusNotification unread = notifications.get(0);
        assertEquals(Integer.valueOf(7), unread.messageId);
        // A null DateOfReading becomes "" and counts as unread, while a date string counts as
        // read.
        assertEquals("", unread.dateOfReading);
        assertEquals("", unread.actionData);
        assertFalse(unread.isRead());
        assertTrue(notifications.get(1).isRead());
        // The creation date "2021-09-18T09:27:00" is shown as "18.09.2021 09:27".
        assertEquals("18.09.2021 09:27", unread.getDateOfCreation());
        assertThrows(JSONException.class, () -> parser.getECampusNotification("{\"Data\":[{\"MessageId\":1}]}"));

        // NMotion maps to name, RequestTypeId to typeId and RequestTypeName to typeName. The
        // second request has no RequestTypeName or Description, and both come back as "".
        List<ECampusRequest> requests = parser.getECampusRequest("{\"Data\":[{\"Id\":1,\"Number\":\"2021-000001\","
                + "\"CreateDate\":\"2021-09-18 09:00:00.000\",\"NMotion\":\"New\",\"Date\":\"2021-09-18 09:27:00.000\","
                + "\"RequestTypeName\":\"Admission\",\"RequestTypeId\":1,\"MotionTypeId\":4,\"Description\":null},"
                + "{\"Id\":2,\"Number\":\"2\",\"CreateDate\":\"c\",\"NMotion\":\"n\",\"Date\":\"d\",\"RequestTypeId\":3,\"MotionTypeId\":1}]}");
        ECampusRequest request = requests.get(0);
        assertEquals("New", request.name);
        assertEquals(Integer.valueOf(1), request.typeId);
        assertEquals("Admission", request.typeName);
        assertEquals(Integer.valueOf(4), request.motionTypeId);
        assertEquals("", request.description);
        // Dates with milliseconds, "2021-09-18 09:00:00.000", are shown as "18.09.2021 09:00".
        assertEquals("18.09.2021 09:00", request.getDateCreate());
        assertEquals("18.09.2021 09:27", request.getDate());
        assertEquals("", requests.get(1).typeName);
        assertEquals("", requests.get(1).description);
        // A request with only Id and Number lacks required keys and throws.
        assertThrows(JSONException.class, () -> parser.getECampusRequest("{\"Data\":[{\"Id\":1,\"Number\":\"2\"}]}"));
    }
}
