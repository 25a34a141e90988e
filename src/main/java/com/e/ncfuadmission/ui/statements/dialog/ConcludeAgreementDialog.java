/*
 * Shows a confirmation dialog for agreeing to enrol on one declaration. It fills read-only fields
 * from the declaration, asks for three commitments, and on OK posts the declaration's code to the
 * API and reports the response in a toast. The declaration and token travel in the fragment
 * arguments and are read back in onCreateDialog, together with the activity used as context. Every
 * checkbox change goes to one listener that enables OK only when all three boxes are ticked. The
 * request runs in an AsyncTask started just before the dialog is dismissed, so its result arrives
 * after the dialog has gone.
 */
package com.e.ncfuadmission.ui.statements.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.expandabletextview.ExpandableTextView;
import com.e.ncfuadmission.utils.datamodels.Declaration;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcludeAgreementDialog extends AppCompatDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView specialityCode;
    private TextView specialityName;
    private TextView conditionOfParticipationName;
    private TextView educationLevel;
    private TextView educationForm;
    private TextView financingType;

    private RelativeLayout other_organization_RelativeLayout;
    private CheckBox original_CheckBox, medical_CheckBox, other_organization_CheckBox;
    private Button agreementCancel, agreementOk;
    private Context context;
    private Declaration declaration;
    private NetworkUtils networkUtils;
    private String token;
    private ExpandableTextView original_expandableTextView, medical_expandableTextView, other_organization_expandableTextView;

    /** The fragment manager re-creates the dialog with this; the declaration and token come back from its arguments. */
    public ConcludeAgreementDialog() {
    }

    /** The context is not kept: the dialog takes the activity it is shown in when it is created, also when re-created. */
    public ConcludeAgreementDialog(Context context, Declaration declaration, String token) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("declaration", declaration);
        arguments.putString("token", token);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is captured here and used later by the background request and the toast,
        // both of which finish after dismiss.
        context = getActivity();
        // The arguments must have been set by the three-argument constructor; requireArguments
        // throws if no bundle was set.
        declaration = (Declaration) requireArguments().getSerializable("declaration");
        token = requireArguments().getString("token");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog provides the container through
        // setView.
        View view = inflater.inflate(R.layout.dialog_conclude_agreement, null);
        builder.setView(view);

        networkUtils = new NetworkUtils();

        // Found before the checkbox listeners are attached: pre-ticking a box below already enables or disables OK.
        agreementCancel = view.findViewById(R.id.dialog_conclude_agreement_cancel_Button);
        agreementOk = view.findViewById(R.id.dialog_conclude_agreement_ok_Button);

        specialityCode = view.findViewById(R.id.dialog_conclude_agreement_speciality_code_TextView);
        specialityCode.setText(declaration.specialtyCode);
        specialityName = view.findViewById(R.id.dialog_conclude_agreement_speciality_name_TextView);
        specialityName.setText(declaration.specialtyName);
        conditionOfParticipationName = view.findViewById(R.id.dialog_conclude_agreement_condition_participation_TextView);
        conditionOfParticipationName.setText(declaration.conditionOfParticipationName);
        educationLevel = view.findViewById(R.id.dialog_conclude_agreement_education_level_TextView);
        educationLevel.setText(declaration.educationLevel);
        educationForm = view.findViewById(R.id.dialog_conclude_agreement_education_form_TextView);
        educationForm.setText(declaration.educationForm);
        financingType = view.findViewById(R.id.dialog_conclude_agreement_finance_type_TextView);
        financingType.setText(declaration.financingType);
        other_organization_RelativeLayout = view.findViewById(R.id.dialog_conclude_agreement_other_organization_RelativeLayout);
        other_organization_CheckBox = view.findViewById(R.id.dialog_conclude_agreement_other_organization_CheckBox);
        // One listener serves all three boxes; it ignores which box changed and re-reads all of
        // them.
        other_organization_CheckBox.setOnCheckedChangeListener(this);
        original_CheckBox = view.findViewById(R.id.dialog_conclude_agreement_commitment_original_CheckBox);
        original_CheckBox.setOnCheckedChangeListener(this);
        medical_CheckBox = view.findViewById(R.id.dialog_conclude_agreement_commitment_medical_CheckBox);
        medical_CheckBox.setOnCheckedChangeListener(this);

        other_organization_expandableTextView = view.findViewById(R.id.dialog_conclude_agreement_other_organization_ExpandableTextView);
        // All three commitment texts use the same trim length of 70.
        other_organization_expandableTextView.setTrimLength(70);
        ViewGroup.LayoutParams params = other_organization_RelativeLayout.getLayoutParams();
        // The other-organization commitment only applies to financing type 1; otherwise hide it and treat it as accepted
        if (declaration.financingTypeCode != 1) {
            // INVISIBLE alone would keep the row's space, so the height is also set to 0 to
            // collapse it.
            params.height = 0;
            other_organization_RelativeLayout.setVisibility(View.INVISIBLE);
            // With the row hidden and ticked, only the original and medical boxes decide OK;
            // ticking both then enables it.
            other_organization_CheckBox.setChecked(true);
        }
        // Applied in both branches; for financing type 1 the params are unchanged.
        other_organization_RelativeLayout.setLayoutParams(params);

        original_expandableTextView = view.findViewById(R.id.dialog_conclude_agreement_commitment_original_ExpandableTextView);
        original_expandableTextView.setTrimLength(70);

        medical_expandableTextView = view.findViewById(R.id.dialog_conclude_agreement_commitment_medical_ExpandableTextView);
        medical_expandableTextView.setTrimLength(70);

        agreementCancel.setOnClickListener(this);
        agreementOk.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_conclude_agreement_cancel_Button:
                this.dismiss();
                break;
            case R.id.dialog_conclude_agreement_ok_Button:
                // The request is started before dismiss and keeps its own references to context,
                // token and networkUtils, so dismissing the dialog does not stop it.
                requestConcludeAgreement(declaration.kod_cont);
                this.dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires for user taps and for setChecked calls made in code alike.
        agreementOk.setEnabled(canEnableButtonOk());
    }

    private Boolean canEnableButtonOk() {
        boolean is_original = original_CheckBox.isChecked();
        boolean is_medical = medical_CheckBox.isChecked();
        boolean is_other_organization = other_organization_CheckBox.isChecked();
        // Example: original and medical ticked with the other-organization box unticked gives
        // false, so OK stays disabled.
        return is_original && is_medical && is_other_organization;
    }

    private void requestConcludeAgreement(Integer kod_cont) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The endpoint is the base URL resource followed by the send-request path
                    // resource.
                    String url = context.getResources().getString(R.string.url_api_base) + context.getResources().getString(R.string.url_api_send_request);
                    JSONArray jsonkod_conts = new JSONArray();
                    // The body has the form {"token": token, "AgreedToEnrollement": [kod_cont]},
                    // with the code wrapped in a one-element array.
                    jsonkod_conts.put(kod_cont);
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("token", token);
                    jsonBody.put("AgreedToEnrollement", jsonkod_conts);
                    String requestBody = jsonBody.toString();
                    return networkUtils.getResponseParams(url, requestBody);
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
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread, so the toast can be shown from here.
                messageShow(result);
            }
        }.execute();
    }

    private void messageShow(String result) {
        // The toast uses the activity captured in onCreateDialog, not this fragment, which has
        // already been dismissed by the time the result arrives.
        ToastRequest.messageShow(context, result);
    }
}
