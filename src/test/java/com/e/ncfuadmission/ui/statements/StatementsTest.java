/*
 * Drives the statements tab of MainActivity under Robolectric, with StubServer answering the app's
 * requests, and checks what the tab, its detail screens and its dialogs show and send. StubServer
 * is started before each test, and three tests sign in first by placing an account and its token
 * in AccountManager before opening the tab through the bottom navigation. The helpers share state:
 * main is the controller openDeclaration pauses and resumes to reload the tab, token is what every
 * sent body and detail intent must carry, and detailController lets a test recreate the detail
 * screen. Background work is flushed by settle, dialog work by idle on the main looper.
 */
package com.e.ncfuadmission.ui.statements;

import static com.e.ncfuadmission.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.AppStart;
import com.e.ncfuadmission.MainActivity;
import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ecampusauth.ECampusGetAuthTokenActivity;
import com.e.ncfuadmission.ui.webview.WebViewActivity;
import com.e.ncfuadmission.utils.datamodels.ExResult;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.Accounts;
import stubs.StubServer;

/** The statements tab against the stand-in server, entered from MainActivity's bottom navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class StatementsTest {
    /**
     * The Robolectric application; its shadow records the activities the screens start, which the
     * tests then take out one by one.
     */
    private Application app;
    /**
     * Set by openTab; later steps pause, resume and recreate this same controller.
     */
    private ActivityController<MainActivity> main;
    private String token;
    /**
     * Controller of the detail screen opened last, kept so a test can recreate it with a dialog
     * showing.
     */
    private ActivityController<DeclarationDetailActivity> detailController;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so it is held from the first screen on.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void signedInTheTabShowsTheApplicationAndTheRequestsAndARequestOpensItsDetails() throws Exception {
        signIn();
        View tab = openTab();
        for (String shown : new String[]{"Economics", "Applied mathematics", "Mathematics", "82", "Russian language",
                "Physics", "87", "School gold medal"}) {
            // find skips hidden views, so each text must be visible on the tab's first page, not
            // just present in the layout.
            assertNotNull(shown, find(tab, shown));
        }

        // Switches to the requests page, so the recreation below happens with that page showing.
        tab.findViewById(R.id.statement_RadioButton2).performClick();
        settle();
        // a rotation, with the requests page shown, re-creates the tab and its pages
        main.recreate();
        settle();
        // The old tab view belongs to the destroyed activity, so the tab is looked up again in the
        // new one.
        tab = main.get().findViewById(R.id.nav_host_fragment);
        // Economics being visible means the first page is showing again, so the requests page is
        // chosen once more before the row tap.
        assertNotNull(find(tab, "Economics"));
        tab.findViewById(R.id.statement_RadioButton2).performClick();
        settle();
        // row climbs from the number's TextView to the list row, so the tap reaches the row's
        // click handling.
        row(find(tab, "2021-000001")).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Robolectric does not launch started activities, so the detail screen is built by hand
        // from the intent the tap recorded.
        RequestDetailActivity detail = Robolectric.buildActivity(RequestDetailActivity.class, intent).setup().get();
        assertEquals("Request - 2021-000001", detail.getTitle().toString());
        assertEquals("Accepted", text(detail.findViewById(R.id.request_detail_name_TextView)));
        assertEquals("Application for admission", text(detail.findViewById(R.id.request_detail_type_name_textView)));
        assertEquals("22.06.2021 11:30", text(detail.findViewById(R.id.request_detail_date_TextView)));
    }

    @Test
    public void eachDeclarationActionIsSentAndChangesWhatTheTabShowsNext() throws Exception {
        signIn();
        View tab = openTab();

        // a failed request is reported as such
        assertNotNull(find(tab, "Economics"));
        // The failed call still counts as send_request number 1, which is why the successful ones
        // below are read as 2 to 7.
        StubServer.setDown(true);
        DeclarationDetailActivity detail = openDeclaration(tab, "Economics");
        Dialog dialog = openDialog(detail, R.id.menu_item_conclude_agreement, "ConcludeAgreementDialog");
        tick(dialog, R.id.dialog_conclude_agreement_commitment_original_CheckBox, R.id.dialog_conclude_agreement_commitment_medical_CheckBox);
        ok(dialog, R.id.dialog_conclude_agreement_ok_Button);
        // The failure shows as a toast; waitFor polls until the latest toast carries
        // request_failed.
        waitFor(() -> app.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        StubServer.setDown(false);

        // a contract-paid declaration: the other-organization box is hidden and ticked, two boxes enable OK
        dialog = openDialog(detail, R.id.menu_item_conclude_agreement, "ConcludeAgreementDialog");
        // OK stays disabled until both commitment boxes are ticked.
        assertFalse(dialog.findViewById(R.id.dialog_conclude_agreement_ok_Button).isEnabled());
        tick(dialog, R.id.dialog_conclude_agreement_commitment_original_CheckBox, R.id.dialog_conclude_agreement_commitment_medical_CheckBox);
        ok(dialog, R.id.dialog_conclude_agreement_ok_Button);
        // 102 is the Economics declaration; every later request about it carries the same value.
        assertEquals("[102]", sent(2).get("AgreedToEnrollement").toString());
        // Reopening through openDeclaration reloads the tab, so the detail screen reflects the
        // accepted consent.
        detail = openDeclaration(tab, "Economics");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.declaration_detail_agreement_ImageView).getVisibility());

        dialog = openDialog(detail, R.id.menu_item_revoke_agreement, "RevokeAgreementDialog");
        reason(dialog, R.id.dialog_revoke_agreement_reason_EditText, "Changed my mind");
        tick(dialog, R.id.dialog_revoke_agreement_CheckBox);
        ok(dialog, R.id.dialog_revoke_agreement_ok_Button);
        assertEquals("[{\"Kod_cont\":102,\"Reason\":\"Changed my mind\"}]", sent(3).get("RevokeFromEnrollement").toString());
        detail = openDeclaration(tab, "Economics");
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.declaration_detail_agreement_ImageView).getVisibility());
        // the consent on the seed's third declaration remains
        assertEquals("1", text(detail.findViewById(R.id.declaration_detail_current_agreement_count_TextView)));

        dialog = openDialog(detail, R.id.menu_item_delete_specialty, "DeleteSpecialityDialog");
        reason(dialog, R.id.dialog_delete_speciality_reason_EditText, "Not my field");
        tick(dialog, R.id.dialog_delete_speciality_CheckBox);
        // a rotation re-creates the dialog with its declaration and what was typed
        detail = detailController.recreate().get();
        // The old dialog went with the destroyed activity; the restored fragment is found under
        // the same tag.
        dialog = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DeleteSpecialityDialog")).getDialog();
        assertEquals("Economics", text(dialog.findViewById(R.id.dialog_delete_speciality_speciality_name_TextView)));
        // ok asserts the button is enabled, so the ticked box must survive the recreation.
        ok(dialog, R.id.dialog_delete_speciality_ok_Button);
        assertEquals("[{\"Kod_cont\":102,\"Reason\":\"Not my field\"}]", sent(4).get("Deleted").toString());

        detail = openDeclaration(tab, "Informatics and computer engineering");
        // openDeclaration reloaded the tab before this lookup, so the deleted declaration is
        // already gone from the list.
        assertNull(find(tab, "Economics"));
        dialog = openDialog(detail, R.id.menu_item_refuse, "RefuseCompetitionDialog");
        tick(dialog, R.id.dialog_refuse_competition_CheckBox);
        // Ticking alone is not enough here; OK also needs a reason.
        assertFalse(dialog.findViewById(R.id.dialog_refuse_competition_ok_Button).isEnabled());
        reason(dialog, R.id.dialog_refuse_competition_reason_EditText, "Moved away");
        ok(dialog, R.id.dialog_refuse_competition_ok_Button);
        assertEquals("[{\"Kod_cont\":101,\"Reason\":\"Moved away\"}]", sent(5).get("RefuseFromSpecialty").toString());

        detail = openDeclaration(tab, "Applied mathematics");
        dialog = openDialog(detail, R.id.menu_item_refuse_enrollment, "RefuseEnrollmentDialog");
        reason(dialog, R.id.dialog_refuse_enrollment_reason_EditText, "Other university");
        tick(dialog, R.id.dialog_refuse_enrollment_CheckBox);
        ok(dialog, R.id.dialog_refuse_enrollment_ok_Button);
        // 103 is the Applied mathematics declaration.
        assertEquals("[{\"Kod_cont\":103,\"Reason\":\"Other university\"}]", sent(6).get("RefusedFromEnrollement").toString());
        detail = openDeclaration(tab, "Applied mathematics");
        assertEquals("Refused enrollment", text(detail.findViewById(R.id.declaration_detail_status_TextView)));

        dialog = openDialog(detail, R.id.menu_item_revoke_documents, "RevokeDocumentsDialog");
        reason(dialog, R.id.dialog_revoke_documents_reason_EditText, "Leaving");
        tick(dialog, R.id.dialog_revoke_documents_CheckBox);
        ok(dialog, R.id.dialog_revoke_documents_ok_Button);
        // Unlike the other actions, the body holds only the reason as a plain string, with no
        // Kod_cont.
        assertEquals("\"Leaving\"", sent(7).get("RevokeDocuments").toString());
        detail = openDeclaration(tab, "Informatics and computer engineering");
        // The revocation shows on Informatics, not only on the declaration it was sent from.
        assertEquals("Documents revoked", text(detail.findViewById(R.id.declaration_detail_status_TextView)));

        // The requests page now lists one type per successful send, 2 through 7.
        tab.findViewById(R.id.statement_RadioButton2).performClick();
        settle();
        for (String type : new String[]{"Consent to enrollment", "Revocation of the consent", "Change of the application",
                "Refusal of the competition", "Refusal of enrollment", "Revocation of the documents"}) {
            assertNotNull(type, find(tab, type));
        }
    }

    @Test
    public void addingACompetitionOrAContractOpensTheAdmissionPageSignedInWithTheLoginsCookie() throws Exception {
        signIn();
        View tab = openTab();
        DeclarationDetailActivity detail = openDeclaration(tab, "Economics");

        shadowOf(detail).clickMenuItem(R.id.menu_item_add_competition);
        Intent web = startedWebView();
        // The first login_mobile request carries the account name and password that signIn stored.
        JsonObject login = StubServer.requestsTo("/account/login_mobile").get(0).json().getAsJsonObject();
        assertEquals("ivanov", login.get("Login").getAsString());
        assertEquals("secret1", login.get("Password").getAsString());
        String url = "https://admission.example/admission/my";
        assertEquals(url, web.getStringExtra("url"));
        assertEquals("Add a competition", web.getStringExtra("title"));
        String cookie = web.getStringExtra("cookie");
        // The cookie handed to the web page comes from that login, not from the stored token.
        assertTrue(cookie, cookie.startsWith("ecampus_session="));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals("Add a competition", page.getTitle().toString());
        // The cookie is set in CookieManager for the page's url before the page loads.
        assertEquals(cookie, CookieManager.getInstance().getCookie(url));
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The page-finished callback is invoked directly; the activity answers by loading a
        // javascript url that calls addRequestToEducation.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("app.addRequestToEducation()"));

        shadowOf(detail).clickMenuItem(R.id.menu_item_сonclude_сontract);
        web = startedWebView();
        // The contract script targets the Economics declaration through its value 102.
        assertEquals("javascript:app.concludeContract({kod_cont: 102 });", web.getStringExtra("script"));
        assertTrue(web.getStringExtra("cookie").startsWith("ecampus_session="));
    }

    @Test
    public void withoutAnAccountTheTabOffersANewApplicationAndSignIn() throws Exception {
        // No signIn here, so there is no account and the tab shows its signed-out state.
        View tab = openTab();
        tab.findViewById(R.id.addApplication).performClick();
        assertEquals(ApplicationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        View signIn = tab.findViewById(R.id.statement_tab_signIn_Button);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        assertEquals(ECampusGetAuthTokenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Signed out, the tab never requests the application from the server.
        assertTrue(StubServer.requestsTo("/api/application").isEmpty());
    }

    @Test
    public void anExamRowReusedForADatedExamShowsItsDateButton() {
        // One result has a score and an empty date; the other has no score and a date.
        List<ExResult> results = Arrays.asList(new ExResult("Physics", 87, ""), new ExResult("Informatics", null, "2021-07-20 10:00:00"));
        ExResultRecyclerViewAdapter adapter = new ExResultRecyclerViewAdapter(app, results, position -> { }, v -> { });
        // The FrameLayout only serves as the parent for inflating the row.
        ExResultRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        // A row without a date collapses its date button to height 0.
        assertEquals(0, holder.exresult_dateExam_button.getLayoutParams().height);
        // Binding the dated result into the same holder is the reuse case: the height must return
        // to WRAP_CONTENT.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.exresult_dateExam_button.getLayoutParams().height);
        // The date is shown as day.month.year hours:minutes, e.g. 2021-07-20 10:00:00 becomes
        // 20.07.2021 10:00.
        assertEquals("20.07.2021 10:00", text(holder.exresult_dateExam_button));
    }

    private void signIn() {
        AccountManager accountManager = AccountManager.get(app);
        Account account = new Account("ivanov", "ncfu.ecampus");
        accountManager.addAccountExplicitly(account, "secret1", null);
        token = Accounts.login("ivanov");
        // The token from Accounts.login is stored as the account's "user" auth token and kept to
        // compare with what the app sends.
        accountManager.setAuthToken(account, "user", token);
    }

    private View openTab() throws Exception {
        main = AppStart.mainActivity();
        main.get().findViewById(R.id.navigation_statements).performClick();
        // settle lets the tab's loading tasks finish before the view is searched.
        settle();
        return main.get().findViewById(R.id.nav_host_fragment);
    }

    /** Back on the tab (it reloads), then a tap on the declaration's row; returns the started details. */
    private DeclarationDetailActivity openDeclaration(View tab, String name) {
        main.pause().resume();
        // Without settle here, find would still see the list from before the reload.
        settle();
        row(find(tab, name)).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The detail screen is started with the same token the account holds.
        assertEquals(token, intent.getStringExtra("token"));
        detailController = Robolectric.buildActivity(DeclarationDetailActivity.class, intent).setup();
        return detailController.get();
    }

    private Dialog openDialog(DeclarationDetailActivity detail, int menuItem, String tag) {
        shadowOf(detail).clickMenuItem(menuItem);
        // idle runs the pending fragment transaction; without it findFragmentByTag returns null
        // and getDialog fails.
        idle();
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void tick(Dialog dialog, int... ids) {
        for (int id : ids) {
            ((CheckBox) dialog.findViewById(id)).performClick();
        }
    }

    private static void reason(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void ok(Dialog dialog, int id) {
        View ok = dialog.findViewById(id);
        // performClick fires even on a disabled view, so this assertion is what proves the dialog
        // enabled OK.
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
    }

    /** The body of the n-th send_request, once the answer (registering request n, the first one failed) is shown. */
    private JsonObject sent(int n) {
        // For n = 2 this gives "2021-000002", the number the toast names.
        String number = String.format("2021-%06d", n);
        // String.valueOf turns a missing toast into "null" so contains never meets a null.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(number));
        // requestsTo lists calls from 0, so request n is at index n - 1.
        JsonObject body = StubServer.requestsTo("/api/send_request").get(n - 1).json().getAsJsonObject();
        assertEquals(token, body.get("token").getAsString());
        // Resetting the toasts means the next sent waits for a fresh answer, not an old toast.
        ShadowToast.reset();
        return body;
    }

    private Intent startedWebView() {
        // peek leaves the intent queued; the next line takes it out.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }


    /** Runs the app's queued background tasks (one after another, as AsyncTask runs them) and what they post back. */
    private static void settle() {
        // Each marker runs only after every task queued before it on the serial executor; the loop
        // does this three times to also catch tasks queued while earlier ones finished.
        for (int i = 0; i < 3; i++) {
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(done::get);
        }
    }

    private static void idle() {
        // Runs everything due on the main looper now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The shown TextView with exactly this text, or null. */
    private static TextView find(View view, String text) {
        // A hidden view hides its whole subtree from the search.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        // Only an exact, whole-text match counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            // Children are searched depth-first in order, and the first match is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that holds the view. */
    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The loop stops at the direct child of the RecyclerView; a view outside any RecyclerView
        // climbs until the parent is not a View and the cast fails.
        return view;
    }
}
