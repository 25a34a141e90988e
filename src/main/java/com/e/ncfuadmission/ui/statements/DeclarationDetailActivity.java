/*
 * Shows one admission declaration received in the launching Intent and offers, through the options
 * menu, only the actions the declaration's flags allow. onCreate only finds the views. onStart
 * reads the "declaration" and "token" extras and fills the views, colouring the agreement count
 * and the rating places green or red against their limits. onPrepareOptionsMenu hides items by the
 * declaration's boolean flags, and onOptionsItemSelected sends each item either to a dialog built
 * from this activity, the declaration and the token, or to a background login that gets session
 * cookies and opens WebViewActivity with a page URL and a script to run there.
 */
package com.e.ncfuadmission.ui.statements;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ecampusauth.ECampusAccount;
import com.e.ncfuadmission.ecampusauth.ECampusAccountRegLoginHelper;
import com.e.ncfuadmission.ui.statements.dialog.ConcludeAgreementDialog;
import com.e.ncfuadmission.ui.statements.dialog.DeleteSpecialityDialog;
import com.e.ncfuadmission.ui.statements.dialog.RefuseCompetitionDialog;
import com.e.ncfuadmission.ui.statements.dialog.RefuseEnrollmentDialog;
import com.e.ncfuadmission.ui.statements.dialog.RevokeAgreementDialog;
import com.e.ncfuadmission.ui.statements.dialog.RevokeDocumentsDialog;
import com.e.ncfuadmission.ui.webview.WebViewActivity;
import com.e.ncfuadmission.utils.datamodels.Declaration;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeclarationDetailActivity extends AppCompatActivity {
    public static final String TAG = "DeclarationDetailActivity";

    private String title;

    /**
     * Set from the Intent in onStart and read by the display code, the menu, the dialogs and the
     * contract script, so all of them depend on onStart having run with extras.
     */
    private Declaration declaration;
    private NetworkUtils networkUtils;

    /**
     * Taken from the "token" extra and passed unchanged to every dialog; the two web actions don't
     * use it and log in again to get cookies instead.
     */
    private String token;

    private TextView speciality_code_TextView;
    private TextView speciality_name_TextView;
    private TextView score_TextView;
    private TextView status_TextView;

    private ImageView agreement_ImageView;
    private TextView max_agreement_count_TextView;
    private TextView current_agreement_count_TextView;
    /**
     * Holds the current and maximum agreement counts; onStart shows it only when the declaration
     * has no agreement.
     */
    private LinearLayout agreement_LinearLayout;

    private TextView condition_participation_TextView;

    private TextView education_level_TextView;
    private TextView education_form_TextView;
    private TextView finance_type_TextView;

    /**
     * Rating places are shown one-based and compared with the plan in onStart; the plan value goes
     * into both plan views.
     */
    private TextView rating_place_TextView;
    private TextView rating_place_agreement_TextView;
    private TextView plan_TextView;
    private TextView plan_agreement_TextView;

    /**
     * Only binds views here; nothing is filled until onStart, which runs after this and again
     * every time the activity becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration_detail);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Used only by the two background tasks, to post the login request and collect the session
        // cookies.
        networkUtils = new NetworkUtils();

        speciality_code_TextView = findViewById(R.id.declaration_detail_speciality_code_TextView);
        speciality_name_TextView = findViewById(R.id.declaration_detail_speciality_name_TextView);
        score_TextView = findViewById(R.id.declaration_detail_score_textView);
        status_TextView = findViewById(R.id.declaration_detail_status_TextView);
        agreement_ImageView = findViewById(R.id.declaration_detail_agreement_ImageView);
        current_agreement_count_TextView = findViewById(R.id.declaration_detail_current_agreement_count_TextView);
        max_agreement_count_TextView = findViewById(R.id.declaration_detail_max_agreement_count_TextView);
        agreement_LinearLayout = findViewById(R.id.declaration_detail_agreement_LinearLayout);


        condition_participation_TextView = findViewById(R.id.declaration_detail_condition_participation_TextView);

        education_level_TextView = findViewById(R.id.declaration_detail_education_level_TextView);
        education_form_TextView = findViewById(R.id.declaration_detail_education_form_TextView);
        finance_type_TextView = findViewById(R.id.declaration_detail_finance_type_TextView);

        rating_place_TextView = findViewById(R.id.declaration_detail_rating_place_TextView);
        rating_place_agreement_TextView = findViewById(R.id.declaration_detail_rating_place_agreement_TextView);
        plan_TextView = findViewById(R.id.declaration_detail_plan_TextView);
        plan_agreement_TextView = findViewById(R.id.declaration_detail_plan_TextView1);
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Re-read on every start; with no extras the earlier declaration, or null, is kept, and a
        // null declaration leaves every view empty and the title unchanged.
        if (getIntent().getExtras() != null) {
            // The Declaration travels as a Serializable extra; anything else stored under
            // "declaration" makes this cast throw ClassCastException.
            declaration = (Declaration) getIntent().getSerializableExtra("declaration");
            token = getIntent().getStringExtra("token");
        }

        if (declaration != null) {
            setTitle(getString(R.string.label_registration_number) + " " + declaration.registrationNumber + ". " + getString(R.string.label_contest) + " - " + declaration.priority);
            speciality_code_TextView.setText(declaration.specialtyCode);
            speciality_name_TextView.setText(declaration.specialtyName);
            // Numbers are turned into text explicitly, because passing an int to setText would
            // make TextView look it up as a string resource id.
            score_TextView.setText(declaration.score.toString());
            status_TextView.setText(declaration.state);

            current_agreement_count_TextView.setText(declaration.currentAgreementCount.toString());

            // Green while agreements are still below the limit, red once it is reached: 2 of 3 is
            // green, 3 of 3 is red.
            if (declaration.currentAgreementCount < declaration.maxAgreementCount) {
                current_agreement_count_TextView.setTextColor(getResources().getColor(R.color.green, getTheme()));
            } else {
                current_agreement_count_TextView.setTextColor(getResources().getColor(R.color.red, getTheme()));
            }

            max_agreement_count_TextView.setText(declaration.maxAgreementCount.toString());


            // INVISIBLE rather than GONE keeps the hidden view's space, so the layout doesn't
            // shift between the agreed and not-agreed states.
            if (declaration.isAgreement) {
                //согласие
                agreement_ImageView.setVisibility(View.VISIBLE);
                agreement_LinearLayout.setVisibility(View.INVISIBLE);
            } else {
                //нет согласия
                agreement_ImageView.setVisibility(View.INVISIBLE);
                agreement_LinearLayout.setVisibility(View.VISIBLE);
            }

            condition_participation_TextView.setText(declaration.conditionOfParticipationName);

            education_level_TextView.setText(declaration.educationLevel);
            education_form_TextView.setText(declaration.educationForm);
            finance_type_TextView.setText(declaration.financingType);

            // The server counts the applicants ahead; adding one turns that into the applicant's
            // own place, so beforeYou 4 becomes place 5.
            Integer beforeYou = declaration.beforeYou + 1;
            Integer beforeYouWithAgreement = declaration.beforeYouWithAgreement + 1;


            rating_place_TextView.setText(beforeYou.toString());
            rating_place_agreement_TextView.setText(beforeYouWithAgreement.toString());
            plan_TextView.setText(declaration.plan.toString());
            plan_agreement_TextView.setText(declaration.plan.toString());

            // Green is set first on every start so that a red from an earlier start doesn't stick;
            // red only when the place exceeds the plan, so place 5 with plan 5 stays green and
            // place 6 turns red.
            rating_place_TextView.setTextColor(getResources().getColor(R.color.green, getTheme()));
            if (beforeYou >declaration.plan){
                rating_place_TextView.setTextColor(getResources().getColor(R.color.red, getTheme()));
            }
            rating_place_agreement_TextView.setTextColor(getResources().getColor(R.color.green, getTheme()));
            if (beforeYouWithAgreement >declaration.plan){
                rating_place_agreement_TextView.setTextColor(getResources().getColor(R.color.red, getTheme()));
            }

        }
    }

    /**
     * Returning true makes the menu appear; which items are visible is decided afterwards in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.declaration_menu, menu);
        return true;
    }


    /**
     * Runs before the menu is shown and hides every action the declaration's flags don't allow.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If declaration is still null, the first line throws, the empty catch swallows it, and
        // every item keeps the visibility given in the menu resource.
        try {
            menu.findItem(R.id.menu_item_add_competition).setVisible(declaration.canDeleteSpecialty);
            menu.findItem(R.id.menu_item_conclude_agreement).setVisible(declaration.canConcludeAgreement);
            menu.findItem(R.id.menu_item_delete_specialty).setVisible(declaration.canDeleteSpecialty);
            menu.findItem(R.id.menu_item_refuse).setVisible(declaration.canRefuse);
            menu.findItem(R.id.menu_item_refuse_enrollment).setVisible(declaration.canRefuseEnrollment);
            menu.findItem(R.id.menu_item_revoke_agreement).setVisible(declaration.canRevokeAgreement);
            menu.findItem(R.id.menu_item_revoke_documents).setVisible(declaration.canRevokeDocuments);
            menu.findItem(R.id.menu_item_сonclude_сontract).setVisible(declaration.canConcludeContract);
        } catch (Exception e) {
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Up closes the activity; each known menu id goes to its handler and is reported as handled
     * with true, and any other id returns false, so it isn't treated as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_item_conclude_agreement:
                menuItemConcludeAgreementSelected();
                return true;
            case R.id.menu_item_add_competition:
                menuItemAddCompetitionSelected();
                return true;
            case R.id.menu_item_delete_specialty:
                menuItemDeleteSpecialtySelected();
                return true;
            case R.id.menu_item_refuse:
                menuItemRefuseSelected();
                return true;
            case R.id.menu_item_refuse_enrollment:
                menuItemRefuseEnrollmentSelected();
                return true;
            case R.id.menu_item_revoke_agreement:
                menuItemRevokeAgreementSelected();
                return true;
            case R.id.menu_item_revoke_documents:
                menuItemRevokeDocumentsSelected();
                return true;
            case R.id.menu_item_сonclude_сontract:
                menuItemConcludeContractSelected();
                return true;

            default:
                return false;
        }
    }


    /**
     * Each dialog handler gives its dialog this activity, the declaration and the token, and shows
     * it through a new fragment transaction under a tag that names the dialog.
     */
    private void menuItemConcludeAgreementSelected() {
        ConcludeAgreementDialog dialog = new ConcludeAgreementDialog(this, declaration, token);
        dialog.show(getSupportFragmentManager().beginTransaction(), "ConcludeAgreementDialog");
    }

    /**
     * Logs in on a background thread to get session cookies, then on the main thread opens the
     * admission web page with a script that starts adding a competition.
     */
    private void menuItemAddCompetitionSelected() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                ECampusAccount eCampusAccount = null;
                String cookies = "";
                try {
                    // The stored account's user name and password go as JSON "Login" and
                    // "Password" to the base URL plus the mobile login path, and the cookie string
                    // from getCookieParams is what the web view receives.
                    eCampusAccount = ECampusAccountRegLoginHelper.getLoginECampus(getApplicationContext());
                    String urlBase = getApplicationContext().getResources().getString(R.string.url_api_base_old)
                            + getResources().getString(R.string.url_api_login_mobile);

                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("Login", eCampusAccount.getUserName());
                    jsonParam.put("Password", eCampusAccount.getPassword());
                    String bodyjson = jsonParam.toString();
                    cookies = networkUtils.getCookieParams(urlBase, bodyjson);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On any of these failures doInBackground returns null, and onPostExecute
                    // says that the request failed instead of opening the page without a session.
                    return null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                return cookies;
            }

            @Override
            protected void onPostExecute(String cookies) {
                if (cookies == null) {
                    Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                // The page is the base URL plus the admission page path, opened with the login
                // cookies.
                String url = getApplicationContext().getResources().getString(R.string.url_api_base_old)
                        + getApplicationContext().getResources().getString(R.string.url_ecampus_admission_my);


                // The script checks every 100 ms, calling itself again, until an element with id
                // "new-requests" exists, then calls app.addRequestToEducation() on the page and
                // scrolls to that element; there is no limit on the number of tries.
                String script = "javascript: var i=0;(function TryFind() {" +
                        "  i++;" +
                        "  setTimeout(function () {" +
                        "    var founded = document.getElementById(\"new-requests\");" +
                        "    console.log(\"attempt: \" + 1);" +
                        "    if (founded) {" +
                        "      app.addRequestToEducation();" +
                        "      document.getElementById(\"new-requests\").scrollIntoView();" +
                        "    } else {" +
                        "      TryFind();" +
                        "    }" +
                        "  }, 100);" +
                        "})();";

                // Page, title, cookies and script go to WebViewActivity as extras under the keys
                // "url", "title", "cookie" and "script".
                Intent webActivity = new Intent(getApplicationContext(), WebViewActivity.class);
                webActivity.putExtra("url", url);
                webActivity.putExtra("title", getString(R.string.menu_item_add_competition));
                webActivity.putExtra("cookie", cookies);
                webActivity.putExtra("script", script);
                startActivity(webActivity);
            }

        };

        // execute runs doInBackground off the main thread, then onPostExecute on the main thread,
        // where the Toast and startActivity calls belong.
        task.execute();
    }

    private void menuItemDeleteSpecialtySelected() {
        DeleteSpecialityDialog dialog = new DeleteSpecialityDialog(this, declaration, token);
        dialog.show(getSupportFragmentManager().beginTransaction(), "DeleteSpecialityDialog");
    }

    private void menuItemRefuseSelected() {
        RefuseCompetitionDialog dialog = new RefuseCompetitionDialog(this, declaration, token);
        dialog.show(getSupportFragmentManager().beginTransaction(), "RefuseCompetitionDialog");
    }

    private void menuItemRefuseEnrollmentSelected() {
        RefuseEnrollmentDialog dialog = new RefuseEnrollmentDialog(this, declaration, token);
        dialog.show(getSupportFragmentManager().beginTransaction(), "RefuseEnrollmentDialog");

    }

    private void menuItemRevokeAgreementSelected() {
        RevokeAgreementDialog dialog = new RevokeAgreementDialog(this, declaration, token);
        dialog.show(getSupportFragmentManager().beginTransaction(), "RevokeAgreementDialog");
    }

    private void menuItemRevokeDocumentsSelected() {
        RevokeDocumentsDialog dialog = new RevokeDocumentsDialog(this, declaration, token);
        dialog.show(getSupportFragmentManager().beginTransaction(), "RevokeDocumentsDialog");
    }

    /**
     * Same login and cookie steps as menuItemAddCompetitionSelected, with a different title and
     * script.
     */
    private void menuItemConcludeContractSelected() {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                ECampusAccount eCampusAccount = null;
                String cookies = "";
                try {
                    eCampusAccount = ECampusAccountRegLoginHelper.getLoginECampus(getApplicationContext());
                    String urlBase = getApplicationContext().getResources().getString(R.string.url_api_base_old)
                            + getResources().getString(R.string.url_api_login_mobile);

                    JSONObject jsonParam = new JSONObject();

                    jsonParam.put("Login", eCampusAccount.getUserName());
                    jsonParam.put("Password", eCampusAccount.getPassword());
                    String bodyjson = jsonParam.toString();
                    cookies = networkUtils.getCookieParams(urlBase, bodyjson);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

                return cookies;
            }

            @Override
            protected void onPostExecute(String cookies) {
                // A null result means one of the caught login failures happened, so no page is
                // opened.
                if (cookies == null) {
                    Toast.makeText(getApplicationContext(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                String url = getApplicationContext().getResources().getString(R.string.url_api_base_old)
                        + getApplicationContext().getResources().getString(R.string.url_ecampus_admission_my);


                // declaration.kod_cont is placed unquoted into the call, so a value of 123 gives
                // "javascript:app.concludeContract({kod_cont: 123 });".
                String script = "javascript:app.concludeContract({kod_cont: " + declaration.kod_cont + " });";

                Intent webActivity = new Intent(getApplicationContext(), WebViewActivity.class);
                webActivity.putExtra("url", url);
                webActivity.putExtra("title", getString(R.string.menu_item_conclude_contract));
                webActivity.putExtra("cookie", cookies);
                webActivity.putExtra("script", script);
                startActivity(webActivity);
            }
        };
        task.execute();

    }

}
