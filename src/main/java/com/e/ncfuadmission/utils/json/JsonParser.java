/*
 * Converts JSON text from the admission and e-campus services into the app's data model objects,
 * and serializes marks back into JSON. Each parsing method takes the raw response string and
 * returns an empty list when that string is null, or null for methods that return one object or a
 * string. Otherwise it parses the text with org.json and builds one model per array element, in
 * response order. Most responses wrap their payload in a "Data" member, while marks, chances,
 * filters, list-type specialities and lists arrive as a bare array or object. The methods share no
 * state and can be called in any order; a missing or mistyped required field throws and discards
 * the partly built result.
 */
package com.e.ncfuadmission.utils.json;

import android.os.Build;
import android.text.Html;

import com.e.ncfuadmission.utils.datamodels.Contact;
import com.e.ncfuadmission.utils.datamodels.Declaration;
import com.e.ncfuadmission.utils.datamodels.Document;
import com.e.ncfuadmission.utils.datamodels.ECampusApplication;
import com.e.ncfuadmission.utils.datamodels.ECampusContract;
import com.e.ncfuadmission.utils.datamodels.ECampusNotification;
import com.e.ncfuadmission.utils.datamodels.ECampusRequest;
import com.e.ncfuadmission.utils.datamodels.ECampusUserInfo;
import com.e.ncfuadmission.utils.datamodels.EducationForm;
import com.e.ncfuadmission.utils.datamodels.EducationLevel;
import com.e.ncfuadmission.utils.datamodels.ExResult;
import com.e.ncfuadmission.utils.datamodels.Filter;
import com.e.ncfuadmission.utils.datamodels.FinancingType;
import com.e.ncfuadmission.utils.datamodels.IAResult;
import com.e.ncfuadmission.utils.datamodels.Institution;
import com.e.ncfuadmission.utils.datamodels.IntrantCalendar;
import com.e.ncfuadmission.utils.datamodels.ListType;
import com.e.ncfuadmission.utils.datamodels.ListTypeSpeciality;
import com.e.ncfuadmission.utils.datamodels.Mark;
import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.datamodels.RneResult;
import com.e.ncfuadmission.utils.datamodels.Speciality;
import com.e.ncfuadmission.utils.datamodels.SpecialityChance;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can be reused for any number of calls without setup; each method
 * works only on its argument.
 */
public class JsonParser
{
    /**
     * Builds one Contact per element of the "Data" array. City and the two coordinates are
     * required, and every other text field is optional.
     */
    public List<Contact> getContacts(String jsonString) throws JSONException
    {
        // A null response yields an empty list rather than an exception, so callers can show "no
        // contacts" without extra checks.
        if (jsonString == null) return new ArrayList<>();

        List<Contact> contacts;
        contacts = new ArrayList<>();
        Contact contact;

        if (jsonString == null)
            return contacts;
        // Throws JSONException if the text is not a JSON object or lacks a "Data" array;
        // jsonObject is then reused to hold each element in turn.
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("Data");
        // Records are appended in response order; an exception from any record throws away the
        // ones already built.
        for (int i = 0; i < jsonArray.length(); ++i)
        {
            jsonObject = jsonArray.getJSONObject(i);

            // City is read with getString directly, so a record without it fails the whole parse,
            // unlike the optional fields below that go through getContactValue.
            String city = jsonObject.getString("City").trim();
            // Coordinates must be present and numeric. getContactValue returns null for a missing
            // or JSON-null value, and the Float constructor then throws, which aborts the entire
            // list; "45.04" parses to 45.04f.
            float longitude = new Float(getContactValue(jsonObject, "Longitude"));
            float latitude = new Float(getContactValue(jsonObject, "Latitude"));

            // Each optional text field becomes "" when it is absent or JSON null, so Contact never
            // receives null for it; for example, a record without "VK" yields vk = "".
            String phone = getContactValue(jsonObject, "Phone");
            if (phone == null || phone.equals("null")) phone = "";

            String phone1 = getContactValue(jsonObject, "Phone1");
            if (phone1 == null) phone1 = "";

            String hotLine = getContactValue(jsonObject, "HotLine");
            if (hotLine == null) hotLine = "";

            String eMail = getContactValue(jsonObject, "EMail");
            if (eMail == null) eMail = "";

            String vk = getContactValue(jsonObject, "VK");
            if (vk == null) vk = "";

            String telegram = getContactValue(jsonObject, "Telegram");
            if (telegram == null) telegram = "";

            String instagram = getContactValue(jsonObject, "Instagram");
            if (instagram == null) instagram = "";

            String whatsapp = getContactValue(jsonObject, "Whatsapp");
            if (whatsapp == null) whatsapp = "";

            String facebook = getContactValue(jsonObject, "Facebook");
            if (facebook == null) facebook = "";

            String web = getContactValue(jsonObject, "Web");
            if (web == null) web = "";

            String address = getContactValue(jsonObject, "Address");
            if (address == null) address = "";


            // Latitude is passed before longitude here, the reverse of the order in which they are
            // read.
            contact = new Contact(city,
                    phone, phone1, hotLine,
                    eMail, vk, telegram, instagram,
                    whatsapp, facebook, web, address,
                    latitude, longitude);
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Returns the trimmed text of a property, or null when the key is missing (getString throws
     * and the exception is swallowed) or when the value is JSON null, which org.json's getString
     * renders as the text "null". Example: {"Phone":" 123 "} gives "123", while {"Phone":null} and
     * {} both give null.
     */
    private String getContactValue(JSONObject jsonObject, String propertyName)
    {
        String result = null;
        try
        {
            result = jsonObject.getString(propertyName).trim();
        }
        catch (JSONException ex)
        {
        }
        // The check runs after trimming, so " null " also maps to null; putting the constant first
        // avoids a NullPointerException when the lookup failed and result is still null.
        if ("null".equals(result)) result = null;
        return result;
    }
    /**
     * Parses the "Data" array of news items. All nine fields are required strings and are kept
     * untrimmed; only the "Date" field is converted from HTML to plain text.
     */
    public List<News> getNews(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("Data");
        List<News> news = new ArrayList<>();
        News newsItem;

        for (int i = 0; i < jsonArray.length(); ++i)
        {
            jsonObject = jsonArray.getJSONObject(i);
            String title = jsonObject.getString("Title");
            String link = jsonObject.getString("Link");
            String description = jsonObject.getString("Description");

            // PubDate is stored exactly as sent; it is the separate "Date" field that gets HTML
            // decoding below.
            String pubDate = jsonObject.getString("PubDate");
            String htmlDate = jsonObject.getString("Date");
            String date;
            // FROM_HTML_MODE_LEGACY and the two-argument fromHtml exist only from API 24, so older
            // devices use the single-argument form. Either way tags are stripped and entities
            // decoded, so "<b>12 May</b>" becomes "12 May".
            if (Build.VERSION.SDK_INT >= 24)
                date = Html.fromHtml(htmlDate, Html.FROM_HTML_MODE_LEGACY).toString();
            else date = Html.fromHtml(htmlDate).toString();

            // Runs on the already decoded text and replaces each literal occurrence of the
            // sequence "&nbps;" with "-"; text without that sequence is left unchanged.
            date = Pattern.compile("&nbps;").matcher(date).replaceAll("-");


            String shortDescription = jsonObject.getString("Short_Description");
            String fullDescription = jsonObject.getString("Full_Description");
            String url = jsonObject.getString("Url");
            String img = jsonObject.getString("Img");

            newsItem = new News(title, link, description,
                    pubDate, date, shortDescription,
                    fullDescription, url, img);
            news.add(newsItem);
        }
        return news;
    }
    /**
     * Turns the "Data" array into Document name and link pairs in response order. Neither value is
     * trimmed or null-mapped, so a JSON null arrives as the text "null".
     */
    public List<Document> getDocuments(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArray = jsonObject.getJSONArray("Data");
        List<Document> documents = new ArrayList<>();
        Document documentItem;

        for (int i = 0; i < jsonArray.length(); ++i)
        {
            jsonObject = jsonArray.getJSONObject(i);
            String name = jsonObject.getString("Name");
            String href = jsonObject.getString("Href");
            documentItem = new Document(name, href);
            documents.add(documentItem);
        }
        return documents;
    }

    /**
     * Marks come as a bare top-level JSON array, unlike the "Data"-wrapped responses, so passing a
     * {"Data":...} object here throws JSONException.
     */
    public List<Mark> getMarks(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONArray jsonArray = new JSONArray(jsonString);
        List<Mark> marks = new ArrayList<>();
        Mark markItem;


        for (int i = 0; i < jsonArray.length(); ++i)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Id is required; a missing or non-integer Id aborts the whole list.
            Integer id = jsonObject.getInt("Id");

            // A JSON-null mark is read as the text "null" and treated as 0. Any other value must
            // be a plain integer string, because Integer.parseInt throws NumberFormatException,
            // not JSONException, for "4.5" or ""; "85" gives 85.
            String markString = jsonObject.getString("Mark");
            if (markString.equals("null")) markString = "0";

            Integer mark = Integer.parseInt(markString);
            String name = jsonObject.getString("Name").trim();

            // Freshly parsed marks always start unselected.
            Boolean selected = false;

            markItem = new Mark(id, mark, name, selected);

            marks.add(markItem);
        }
        return marks;
    }

    /**
     * Takes a bare top-level array. Each chance gets a display index from its position, not from
     * the data, and all of its fields are required.
     */
    public List<SpecialityChance> getSpecialityChances(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONArray jsonArray = new JSONArray(jsonString);
        List<SpecialityChance> chances = new ArrayList<>();
        SpecialityChance chance;

        for (int i = 0; i < jsonArray.length(); ++i)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Position i becomes the text "i+1.", so the first element is "1." and the tenth is
            // "10."; reordering the response renumbers the entries.
            String id = (1 + i) + ".";
            String code = jsonObject.getString("Code").trim();
            String name = jsonObject.getString("Name").trim();
            String disciplines = jsonObject.getString("Disciplines").trim();
            String filial = jsonObject.getString("Filial").trim();
            String scores = jsonObject.getString("Scores").trim();
            String educationLevel = jsonObject.getString("EducationLevel").trim();
            String educationForm = jsonObject.getString("EducationForm").trim();

            // getDouble accepts a number or a numeric string; a missing or JSON-null value throws
            // and aborts the whole list.
            Double possibility = jsonObject.getDouble("Possibility");

            Boolean inApplication = jsonObject.getBoolean("InApplication");

            chance = new SpecialityChance(id, code, name, disciplines, filial, scores,
                    educationLevel, educationForm, possibility, inApplication);
            chances.add(chance);
        }
        return chances;
    }

    /**
     * Builds a three-level tree: one Filter per year, each holding its institutions, and each
     * institution holding its own education forms, education levels and financing types. Every
     * level keeps the response order, and every array is required, so an institution without
     * "FinancingTypes" fails the entire parse.
     */
    public List<Filter> getFilters(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONArray jsonArray = new JSONArray(jsonString);
        List<Filter> listFilter = new ArrayList<>();
        Filter filter;

        for (int i = 0; i < jsonArray.length(); ++i)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Integer year = jsonObject.getInt("Year");

            JSONArray jsonInstitutions = jsonObject.getJSONArray("Institutions");
            List<Institution> institutions = new ArrayList<>();
            Institution institution;

            for (int j = 0; j < jsonInstitutions.length(); ++j)
            {
                JSONObject jsonInstitution = jsonInstitutions.getJSONObject(j);

                // These three lists are created fresh for each institution, so no two institutions
                // share an option list.
                List<EducationForm> educationForms = new ArrayList<>();
                EducationForm educationForm;

                JSONArray jsonEducationForms = jsonInstitution.getJSONArray("EducationForms");
                for (int k = 0; k < jsonEducationForms.length(); ++k)
                {
                    JSONObject jsonEducationForm = jsonEducationForms.getJSONObject(k);
                    Integer id = jsonEducationForm.getInt("Id");
                    String name = jsonEducationForm.getString("Name").trim();
                    educationForm = new EducationForm(id, name);
                    educationForms.add(educationForm);
                }

                List<EducationLevel> educationLevels = new ArrayList<>();
                EducationLevel educationLevel;

                JSONArray jsonEducationLevels = jsonInstitution.getJSONArray("EducationLevels");
                for (int k = 0; k < jsonEducationLevels.length(); ++k)
                {
                    JSONObject jsonEducationLevel = jsonEducationLevels.getJSONObject(k);
                    Integer id = jsonEducationLevel.getInt("Id");
                    String name = jsonEducationLevel.getString("Name").trim();
                    educationLevel = new EducationLevel(id, name);
                    educationLevels.add(educationLevel);
                }

                List<FinancingType> financingTypes = new ArrayList<>();
                FinancingType financingType;

                JSONArray jsonFinancingTypes = jsonInstitution.getJSONArray("FinancingTypes");
                for (int k = 0; k < jsonFinancingTypes.length(); ++k)
                {
                    JSONObject jsonFinancingType = jsonFinancingTypes.getJSONObject(k);
                    Integer id = jsonFinancingType.getInt("Id");
                    String name = jsonFinancingType.getString("Name").trim();
                    financingType = new FinancingType(id, name);
                    financingTypes.add(financingType);
                }

                // Read after the nested arrays. The order does not affect the result, because
                // nothing is stored until the Institution is constructed.
                Integer id = jsonInstitution.getInt("Id");
                String name = jsonInstitution.getString("Name").trim();

                institution = new Institution(educationForms, educationLevels, financingTypes, id, name);
                institutions.add(institution);
            }
            filter = new Filter(year, institutions);
            listFilter.add(filter);
        }
        return listFilter;
    }
    /**
     * Expects a single object holding "ListTypes" and "Specialities" arrays. For non-null input it
     * always returns a list with exactly one ListTypeSpeciality.
     */
    public List<ListTypeSpeciality> getListTypeSpecialities(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONObject jsonObject = new JSONObject(jsonString);

        List<ListTypeSpeciality> listTypeSpecialities = new ArrayList<>();
        ListTypeSpeciality listTypeSpeciality;

        JSONArray jsonListTypes = jsonObject.getJSONArray("ListTypes");
        List<ListType> listTypes = new ArrayList<>();
        ListType listType;

        for (int i = 0; i < jsonListTypes.length(); ++i)
        {
            JSONObject jsonListType = jsonListTypes.getJSONObject(i);
            Integer type = jsonListType.getInt("Type");
            String title = jsonListType.getString("Title").trim();
            Boolean isAvailable = jsonListType.getBoolean("IsAvailable");
            // UnavailableReason must be present even when the type is available. It is not
            // null-mapped, so a JSON null arrives as the text "null".
            String unavailableReason = jsonListType.getString("UnavailableReason").trim();
            listType = new ListType(type, title, isAvailable, unavailableReason);
            listTypes.add(listType);
        }
        JSONArray jsonSpecialities = jsonObject.getJSONArray("Specialities");
        List<Speciality> specialities = new ArrayList<>();
        Speciality speciality;

        for (int i = 0; i < jsonSpecialities.length(); ++i)
        {
            JSONObject jsonSpeciality = jsonSpecialities.getJSONObject(i);
            Integer id = jsonSpeciality.getInt("Id");
            String name = jsonSpeciality.getString("Name").trim();
            speciality = new Speciality(id, name);
            specialities.add(speciality);
        }
        // Both lists go into one wrapper, so the returned list has size one even when both arrays
        // are empty.
        listTypeSpeciality = new ListTypeSpeciality(listTypes, specialities);
        listTypeSpecialities.add(listTypeSpeciality);
        return listTypeSpecialities;
    }
    /**
     * Returns the project's own List model, so the fully qualified name keeps it apart from
     * java.util.List. The input is a bare top-level array, and each element becomes one model;
     * integer and boolean fields are required, and text fields turn JSON null into "".
     */
    public List<com.e.ncfuadmission.utils.datamodels.List> getLists(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONArray jsonArray = new JSONArray(jsonString);
        List<com.e.ncfuadmission.utils.datamodels.List> listList = new ArrayList<>();
        com.e.ncfuadmission.utils.datamodels.List list;

        for (int i = 0; i < jsonArray.length(); ++i)
        {
            JSONObject jsonList = jsonArray.getJSONObject(i);
            // getInt throws if a count is missing, JSON null or not convertible. A number such as
            // 12.0 is coerced to 12 by org.json.
            Integer planfact = jsonList.getInt("planfact");
            Integer planfact80 = jsonList.getInt("planfact80");
            Integer planVip = jsonList.getInt("PlanVip");
            Integer planTarget = jsonList.getInt("PlanTarget");

            Integer claims = jsonList.getInt("Claims");
            Integer originClaims = jsonList.getInt("OriginClaims");
            Integer noExamClaims = jsonList.getInt("NoExamClaims");
            Integer vipClaims = jsonList.getInt("VipClaims");
            Integer targetClaims = jsonList.getInt("TargetClaims");
            Integer agreementClaims = jsonList.getInt("AgreementClaims");

            // Every free-text field in this record follows the same rule: it is trimmed, and the
            // text "null" produced by a JSON null is replaced with "", so the model never holds a
            // literal "null".
            String subjects = jsonList.getString("Subjects").trim();
            if (subjects.equals("null")) subjects = "";

            Boolean isViaRne = jsonList.getBoolean("IsViaRNE");
            Boolean isViaInternalExam = jsonList.getBoolean("IsViaInternalExam");

            String condition = jsonList.getString("Condition").trim();
            if (condition.equals("null")) condition = "";

            Integer conditionType = jsonList.getInt("ConditionType");
            Boolean claimAccepted = jsonList.getBoolean("ClaimAccepted");
            Boolean recommended = jsonList.getBoolean("Recommended");

            String description = jsonList.getString("Description").trim();
            if (description.equals("null")) description = "";

            Integer priority = jsonList.getInt("Priority");
            Boolean isPrerogativeRight = jsonList.getBoolean("IsPrerogativeRight");
            Integer iaScore = jsonList.getInt("IAScore");

            String institution = jsonList.getString("Institution").trim();
            if (institution.equals("null")) institution = "";
            String specialtyCode = jsonList.getString("SpecialtyCode").trim();
            if (specialtyCode.equals("null")) specialtyCode = "";
            String specialty = jsonList.getString("Specialty").trim();
            if (specialty.equals("null")) specialty = "";
            String educationForm = jsonList.getString("EducationForm").trim();
            if (educationForm.equals("null")) educationForm = "";
            String educationLevel = jsonList.getString("EducationLevel").trim();
            if (educationLevel.equals("null")) educationLevel = "";
            String financingType = jsonList.getString("FinancingType").trim();
            if (financingType.equals("null")) financingType = "";

            Integer score = jsonList.getInt("Score");
            Integer plan = jsonList.getInt("Plan");

            Boolean isOriginal = jsonList.getBoolean("IsOriginal");
            Boolean isAgreement = jsonList.getBoolean("IsAgreement");

            Integer id = jsonList.getInt("Id");
            String name = jsonList.getString("Name").trim();
            if (name.equals("null")) name = "";

            // The arguments are positional and many share a type, so swapping two Integers or two
            // Booleans here compiles but mislabels data. This order must match the model
            // constructor's parameter order.
            list = new com.e.ncfuadmission.utils.datamodels.List(planfact, planfact80, planVip, planTarget,
                    claims, originClaims, noExamClaims, vipClaims,
                    targetClaims, agreementClaims, subjects, isViaRne,
                    isViaInternalExam, condition, conditionType,
                    claimAccepted, recommended, description,
                    priority, isPrerogativeRight, iaScore,
                    institution, specialtyCode, specialty,
                    educationForm, educationLevel, financingType,
                    score, plan, isOriginal, isAgreement, id, name);
            listList.add(list);
        }
        return listList;
    }
    /**
     * Parses the "Data" array of calendar events. Dates stay as trimmed strings exactly as sent;
     * nothing is parsed as a date or sorted.
     */
    public List<IntrantCalendar> getIntrantCalendar(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();

        JSONObject jsonObject = new JSONObject(jsonString);

        JSONArray jsonArray = jsonObject.getJSONArray("Data");
        List<IntrantCalendar> calendar = new ArrayList<>();
        IntrantCalendar calendarItem;

        for (int i = 0; i < jsonArray.length(); ++i)
        {
            jsonObject = jsonArray.getJSONObject(i);

            // Type and Level must be integers; a string or null in either field aborts the whole
            // calendar.
            Integer type = jsonObject.getInt("Type");
            String name = jsonObject.getString("Name").trim();
            String date = jsonObject.getString("Date").trim();
            Integer level = jsonObject.getInt("Level");
            String levelName = jsonObject.getString("LevelName").trim();

            calendarItem = new IntrantCalendar(type, name, date, level, levelName);
            calendar.add(calendarItem);
        }
        return calendar;
    }

    /**
     * Returns null for null input, unlike the list parsers. The "Data" object must hold the four
     * arrays Declarations, RneResults, ExResults and IAResults plus three flags; an empty array
     * gives an empty list in the model.
     */
    public ECampusApplication getECampusApplication(String jsonString) throws JSONException
    {
        if (jsonString == null) return null;
        JSONObject jsonObject = new JSONObject(jsonString);
        // getJSONObject throws if "Data" is missing, null or not an object, so an empty
        // application response raises an exception instead of returning null.
        JSONObject jsonECampusAplication = jsonObject.getJSONObject("Data");

        List<Declaration> declarationList = new ArrayList<>();
        List<RneResult> rneResultList = new ArrayList<>();
        List<ExResult> exResultList = new ArrayList<>();
        List<IAResult> iaResultList = new ArrayList<>();

        JSONArray jsonDeclarations = jsonECampusAplication.getJSONArray("Declarations");
        for (int i = 0; i < jsonDeclarations.length(); ++i)
        {
            // Fields are read in the four groups marked below and passed to the Declaration
            // constructor in the same grouped order.
            JSONObject jsonDeclaration = jsonDeclarations.getJSONObject(i);

            //1st
            String registrationNumber = jsonDeclaration.getString("RegistrationNumber").trim();
            Integer priority = jsonDeclaration.getInt("Priority");
            Integer financingTypeCode = jsonDeclaration.getInt("FinancingTypeCode");
            Integer educationTypeCode = jsonDeclaration.getInt("EducationTypeCode");
            String state = jsonDeclaration.getString("State").trim();
            Integer stateId = jsonDeclaration.getInt("StateId");
            Integer rate = jsonDeclaration.getInt("Rate");
            Integer rateTotal = jsonDeclaration.getInt("RateTotal");
            Integer copiesTowards = jsonDeclaration.getInt("CopiesTowards");
            Integer priority1Towards = jsonDeclaration.getInt("Priority1Towards");
            Integer priority2Towards = jsonDeclaration.getInt("Priority2Towards");
            Integer priority3Towards = jsonDeclaration.getInt("Priority3Towards");
            Integer priority1TowardsAndAgreement = jsonDeclaration.getInt("Priority1TowardsAndAgreement");
            Integer priority2TowardsAndAgreement = jsonDeclaration.getInt("Priority2TowardsAndAgreement");
            Integer priority3TowardsAndAgreement = jsonDeclaration.getInt("Priority3TowardsAndAgreement");
            Integer kodCi = jsonDeclaration.getInt("Kod_ci");
            Integer maxAgreementCount = jsonDeclaration.getInt("MaxAgreementCount");
            Integer currentAgreementCount = jsonDeclaration.getInt("CurrentAgreementCount");
            Boolean canConcludeAgreement = jsonDeclaration.getBoolean("CanConcludeAgreement");
            Boolean canRevokeAgreement = jsonDeclaration.getBoolean("CanRevokeAgreement");
            Boolean canRefuse = jsonDeclaration.getBoolean("CanRefuse");
            Boolean canConcludeContract = jsonDeclaration.getBoolean("CanConcludeContract");
            Boolean canRefuseEnrollment = jsonDeclaration.getBoolean("CanRefuseEnrollment");
            Boolean canRevokeDocuments = jsonDeclaration.getBoolean("CanRevokeDocuments");
            Boolean canDeleteSpecialty = jsonDeclaration.getBoolean("CanDeleteSpecialty");
            Integer selectedCampaignId = jsonDeclaration.getInt("SelectedCampaignId");
            Integer conditionOfParticipationId = jsonDeclaration.getInt("ConditionOfParticipationId");
            String conditionOfParticipationName = jsonDeclaration.getString("ConditionOfParticipationName").trim();
            // Only some text fields are null-mapped: ConditionOfParticipationName, SpecialtyCode,
            // SpecialtyName and Name become "" for JSON null. State, Institution, Specialty,
            // EducationForm, EducationLevel and FinancingType keep the text "null".
            if (conditionOfParticipationName.equals("null")) conditionOfParticipationName = "";
            Integer educationLevelId = jsonDeclaration.getInt("EducationLevelId");
            Integer financeBasisId = jsonDeclaration.getInt("FinanceBasisId");
            Integer educationFormId = jsonDeclaration.getInt("EducationFormId");
            Integer specialtyId = jsonDeclaration.getInt("SpecialtyId");
            Integer kodCont = jsonDeclaration.getInt("kod_cont");
            Integer beforeYou = jsonDeclaration.getInt("BeforeYou");
            Integer beforeYouWithAgreement = jsonDeclaration.getInt("BeforeYouWithAgreement");

            //2nd

            String institution = jsonDeclaration.getString("Institution").trim();
            String specialtyCode = jsonDeclaration.getString("SpecialtyCode").trim();
            if (specialtyCode.equals("null")) specialtyCode = "";
            String specialty = jsonDeclaration.getString("Specialty").trim();
            String specialtyName = jsonDeclaration.getString("SpecialtyName").trim();
            if (specialtyName.equals("null")) specialtyName = "";
            String educationForm = jsonDeclaration.getString("EducationForm").trim();
            String educationLevel = jsonDeclaration.getString("EducationLevel").trim();
            String financingType = jsonDeclaration.getString("FinancingType").trim();

            //3rd
            Integer score = jsonDeclaration.getInt("Score");
            Integer plan = jsonDeclaration.getInt("Plan");
            Boolean isOriginal = jsonDeclaration.getBoolean("IsOriginal");
            Boolean isAgreement = jsonDeclaration.getBoolean("IsAgreement");

            //4th
            Integer id = jsonDeclaration.getInt("Id");
            String name = jsonDeclaration.getString("Name").trim();
            if (name.equals("null")) name = "";

            // Takes forty-eight positional arguments, grouped as in the reads above. The group
            // markers must stay aligned with the constructor's parameter order, because neighbours
            // of the same type can be swapped without a compile error.
            Declaration declaration = new Declaration(
                    registrationNumber, //1st
                    priority,
                    financingTypeCode,
                    educationTypeCode,
                    state,
                    stateId,
                    rate,
                    rateTotal,
                    copiesTowards,
                    priority1Towards,
                    priority2Towards,
                    priority3Towards,
                    priority1TowardsAndAgreement,
                    priority2TowardsAndAgreement,
                    priority3TowardsAndAgreement,
                    kodCi,
                    maxAgreementCount,
                    currentAgreementCount,
                    canConcludeAgreement,
                    canRevokeAgreement,
                    canRefuse,
                    canConcludeContract,
                    canRefuseEnrollment,
                    canRevokeDocuments,
                    canDeleteSpecialty,
                    selectedCampaignId,
                    conditionOfParticipationId,
                    conditionOfParticipationName,
                    educationLevelId,
                    financeBasisId,
                    educationFormId,
                    specialtyId,
                    kodCont,
                    beforeYou,
                    beforeYouWithAgreement,
                    institution, //2nd
                    specialtyCode,
                    specialty,
                    specialtyName,
                    educationForm,
                    educationLevel,
                    financingType,
                    score, //3rd
                    plan,
                    isOriginal,
                    isAgreement,
                    id, //4th
                    name);
            declarationList.add(declaration);
        }

        JSONArray jsonRneResults = jsonECampusAplication.getJSONArray("RneResults");
        for (int i = 0; i < jsonRneResults.length(); ++i)
        {
            JSONObject jsonRneResult = jsonRneResults.getJSONObject(i);
            String subject = jsonRneResult.getString("Subject").trim();
            Integer score = jsonRneResult.getInt("Score");
            // The lookup key is used exactly as written here, escape included. A certificate
            // number that is JSON null becomes "".
            String certificateNumber = jsonRneResult.getString("\u0421ertificateNumber").trim();
            if (certificateNumber.equals("null")) certificateNumber = "";
            Integer year = jsonRneResult.getInt("Year");
            Boolean valid = jsonRneResult.getBoolean("Valid");
            Boolean isChecked = jsonRneResult.getBoolean("IsChecked");

            RneResult rneResult = new RneResult(subject, score, certificateNumber, year, valid, isChecked);
            rneResultList.add(rneResult);
        }
        JSONArray jsonExResults = jsonECampusAplication.getJSONArray("ExResults");
        for (int i = 0; i < jsonExResults.length(); ++i)
        {
            JSONObject jsonExResult = jsonExResults.getJSONObject(i);
            String subject = jsonExResult.getString("Subject").trim();
            // An exam score is optional. A missing, JSON-null or non-numeric value is caught and
            // stored as null, so ExResult must accept a null score; a JSON-null exam date likewise
            // becomes "".
            Integer score;
            try
            {
                score = jsonExResult.getInt("Score");
            }
            catch (Exception exception){ score = null; }
            String exDate = jsonExResult.getString("DateExam").trim();
            if (exDate.equals("null")) exDate = "";

            ExResult exResult = new ExResult(subject, score, exDate);
            exResultList.add(exResult);
        }

        // Each achievement needs both a name and an integer score. Unlike an exam score, a missing
        // IAScore aborts the whole parse.
        JSONArray jsonIAResult = jsonECampusAplication.getJSONArray("IAResults");
        for (int i = 0; i < jsonIAResult.length(); ++i)
        {
            JSONObject jsonIAResultItem = jsonIAResult.getJSONObject(i);
            String iaName = jsonIAResultItem.getString("IAName").trim();
            Integer iaScore = jsonIAResultItem.getInt("IAScore");

            IAResult iaResult = new IAResult(iaName, iaScore);
            iaResultList.add(iaResult);
        }

        // These three values sit on the "Data" object itself, not on any declaration.
        // UnavailableReason is not null-mapped, so a JSON null arrives as "null".
        Boolean canRevokeDocuments = jsonECampusAplication.getBoolean("CanRevokeDocuments");
        Boolean isAvailable = jsonECampusAplication.getBoolean("IsAvailable");
        String unavailableReason = jsonECampusAplication.getString("UnavailableReason").trim();

        return new ECampusApplication(declarationList,
                rneResultList,
                exResultList,
                iaResultList,
                canRevokeDocuments,
                isAvailable,
                unavailableReason);
    }

    /**
     * Returns the "Data" text, or null both for null input and for a JSON-null "Data"; a missing
     * "Data" key throws JSONException. For example, {"Data":"abc"} gives "abc" and {"Data":null}
     * gives null.
     */
    public String getToken(String jsonString) throws JSONException
    {
        if (jsonString == null) return null;
        JSONObject jsonObject = new JSONObject(jsonString);
        String result = jsonObject.getString("Data");
        if (result.equals("null")) result = null;
        return result;
    }
    /**
     * Does the same extraction as getToken for a generic string result: non-null "Data" text is
     * returned untrimmed.
     */
    public String getResult(String jsonString) throws JSONException
    {
        if (jsonString == null) return null;
        JSONObject jsonObject = new JSONObject(jsonString);
        String result = jsonObject.getString("Data");
        if (result.equals("null")) result = null;
        return result;
    }

    /**
     * Builds one user record from the "Data" object and returns null for null input. Every field
     * except Hashtag is required, and none of the required text fields is null-mapped.
     */
    public ECampusUserInfo getECampusUserInfo(String jsonString) throws JSONException
    {
        if (jsonString == null) return null;
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONObject jsonECampusUserInfo = jsonObject.getJSONObject("Data");

        String uuid = jsonECampusUserInfo.getString("Uuid").trim();
        Integer id = jsonECampusUserInfo.getInt("Id");
        String lastName = jsonECampusUserInfo.getString("LastName").trim();
        String firstName = jsonECampusUserInfo.getString("FirstName").trim();
        String middleName = jsonECampusUserInfo.getString("MiddleName").trim();
        String photo = jsonECampusUserInfo.getString("Photo").trim();
        // Hashtag is optional. It stays null when the key is missing, because that exception is
        // ignored, or when the value is JSON null, so ECampusUserInfo must accept a null hashtag.
        String hashtag = null;
        try
        {
            hashtag = jsonECampusUserInfo.getString("Hashtag").trim();
            if (hashtag.equals("null")) hashtag = null;
        }
        catch (Exception ignored){}
        return new ECampusUserInfo(uuid, id, lastName, firstName, middleName,photo, hashtag);
    }

    /**
     * Money amounts are read as Double through getDouble, which accepts a number or a numeric
     * string. Dates and file ids stay trimmed strings, and no text field is null-mapped, so a
     * JSON-null LastPaymentDate arrives as the text "null".
     */
    public ECampusContract getECampusContract(String jsonString) throws JSONException
    {
        if (jsonString == null) return null;
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONObject jsonECampusContract = jsonObject.getJSONObject("Data");
        String uuid = jsonECampusContract.getString("Uuid").trim();
        String number = jsonECampusContract.getString("Number").trim();
        String conclusionDate = jsonECampusContract.getString("ConclusionDate").trim();
        String contractType = jsonECampusContract.getString("ContractType").trim();
        String payerType = jsonECampusContract.getString("PayerType").trim();
        String paymentStatus = jsonECampusContract.getString("PaymentStatus").trim();
        Double totalSumm = jsonECampusContract.getDouble("TotalSumm");
        Double summByYear = jsonECampusContract.getDouble("SummByYear");
        Double paidSumm = jsonECampusContract.getDouble("PaidSumm");
        String lastPaymentDate = jsonECampusContract.getString("LastPaymentDate").trim();
        String fileId = jsonECampusContract.getString("FileId").trim();
        String paymentFileId = jsonECampusContract.getString("PaymentFileId").trim();
        Boolean canPayForDogovor = jsonECampusContract.getBoolean("CanPayForDogovor");

        return new ECampusContract(uuid, number, conclusionDate, contractType, payerType,
                paymentStatus, totalSumm, summByYear, paidSumm, lastPaymentDate,
                fileId, paymentFileId, canPayForDogovor);
    }

    /**
     * Turns each element of the "Data" array into one notification. The keys must all be present,
     * but DateOfReading, ActionData and ActionType may be JSON null and then become "".
     */
    public List<ECampusNotification> getECampusNotification(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArrayECampusNotification = jsonObject.getJSONArray("Data");

        List<ECampusNotification> list = new ArrayList<>();

        for (int i = 0; i < jsonArrayECampusNotification.length(); ++i)
        {
            JSONObject jsonECampusNotification = jsonArrayECampusNotification.getJSONObject(i);

            Integer messageId = jsonECampusNotification.getInt("MessageId");
            String title = jsonECampusNotification.getString("Title").trim();
            String message = jsonECampusNotification.getString("Message").trim();
            String dateOfCreation = jsonECampusNotification.getString("DateOfCreation").trim();
            String dateOfReading = jsonECampusNotification.getString("DateOfReading").trim();
            if (dateOfReading.equals("null")) dateOfReading = "";
            String actionData = jsonECampusNotification.getString("ActionData").trim();
            if (actionData.equals("null")) actionData = "";
            String actionType = jsonECampusNotification.getString("ActionType").trim();
            if (actionType.equals("null")) actionType = "";
            String activityKindColor = jsonECampusNotification.getString("ActivityKindColor").trim();
            String activityKindIcon = jsonECampusNotification.getString("ActivityKindIcon").trim();
            Integer categoryId = jsonECampusNotification.getInt("CategoryId");
            Integer notificationImportanceId = jsonECampusNotification.getInt("NotificationImportanceId");

            ECampusNotification eCampusNotification = new ECampusNotification(messageId, title, message,
                    dateOfCreation, dateOfReading, actionData, actionType, activityKindColor, activityKindIcon,
                    categoryId, notificationImportanceId);
            list.add(eCampusNotification);
        }
        return list;
    }

    /**
     * Parses the "Data" array of requests. RequestTypeName and Description may be missing
     * altogether, and both then fall back to "".
     */
    public List<ECampusRequest> getECampusRequest(String jsonString) throws JSONException
    {
        if (jsonString == null) return new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArrayECampusRequest = jsonObject.getJSONArray("Data");

        List<ECampusRequest> list = new ArrayList<>();

        for (int i = 0; i < jsonArrayECampusRequest.length(); ++i)
        {
            JSONObject jsonECampusRequest = jsonArrayECampusRequest.getJSONObject(i);

            Integer id = jsonECampusRequest.getInt("Id");
            String number = jsonECampusRequest.getString("Number").trim();
            String createDate = jsonECampusRequest.getString("CreateDate").trim();
            String nMotion = jsonECampusRequest.getString("NMotion").trim();
            String date = jsonECampusRequest.getString("Date").trim();
            // Starts as "" and keeps that value when the key is missing. A JSON null here stays
            // the text "null", unlike Description below.
            String requestTypeName = "";
            try
            {
                requestTypeName = jsonECampusRequest.getString("RequestTypeName").trim();
            }catch (Exception ignored){}
            Integer requestTypeId = jsonECampusRequest.getInt("RequestTypeId");
            Integer motionTypeId = jsonECampusRequest.getInt("MotionTypeId");
            // Both a missing key and a JSON-null value give "", so the request model never
            // receives null for its description.
            String description;
            try
            {
                description = jsonECampusRequest.getString("Description").trim();
                if (description.equals("null")) description = "";
            }
            catch (Exception e)
            {
                description = "";
            }

            // requestTypeId is passed before requestTypeName, the reverse of the order in which
            // they are read.
            ECampusRequest eCampusRequest = new ECampusRequest(id, number, createDate, nMotion, date,
                    requestTypeId, requestTypeName, motionTypeId, description);
            list.add(eCampusRequest);
        }
        return list;
    }

    /**
     * Writes the Mark items of a list as {"marks":[{"Id":..,"Mark":..,"Name":..}, ...]}, in list
     * order. Items of any other type are skipped, and the selected flag is not written. Returns
     * null for null input or when anything throws.
     */
    public String getJsonObject(List<Object> list)
    {
        if (list == null) return null;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray;
        try
        {
            jsonArray = new JSONArray();
            // The tag starts empty and is set only when a Mark is seen, so an empty list, or one
            // without marks, produces {"":[]} instead of {"marks":[]}. Two marks give
            // {"marks":[{...},{...}]}.
            String tag = "";

            for (Object item: list)
            {
                if (item instanceof Mark)
                {
                    tag = "marks";
                    JSONObject marks  = new JSONObject();
                    marks.put("Id", ((Mark) item).id);
                    marks.put("Mark", ((Mark) item).mark);
                    marks.put("Name", ((Mark) item).name);
                    jsonArray.put(marks);
                }
            }

            // Written once after the loop, so all marks end up in a single array under one key.
            jsonObject.put(tag, jsonArray);

            return jsonObject.toString();
        }
        catch (Throwable exception)
        {
            // Any failure while building returns null instead of raising an exception, so callers
            // must check the result before sending it.
            return null;
        }
    }
}
