/*
 * Shows a dialog for withdrawing one declaration. It fills read-only fields from the declaration,
 * asks for a written reason and a confirming checkbox, and on OK posts the declaration's code with
 * that reason to the API, then reports the response in a toast. The declaration and token come
 * from the fragment arguments and are read in onCreateDialog along with the activity used as
 * context. The reason field keeps the reason string in step with the text box. Both its watcher
 * and the checkbox listener recompute whether OK is enabled. The request runs in an AsyncTask
 * started just before the dialog is dismissed.
 */
package com.e.ncfuadmission.ui.statements.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class DeleteSpecialityDialog extends AppCompatDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView specialityCode;
    private TextView specialityName;
    private TextView conditionOfParticipationName;
    private TextView educationLevel;
    private TextView educationForm;
    private TextView financingType;
    private EditText reason_EditText;

    private CheckBox delete_CheckBox;
    private Button deleteSpecialityCancel, deleteSpecialityOk;
    private Context context;
    private Declaration declaration;
    private NetworkUtils networkUtils;
    private String token;
    private ExpandableTextView delete_expandableTextView;
    /**
     * Starts empty, so OK stays disabled until something is typed and the box is ticked.
     */
    private String reason = "";


    /** The fragment manager re-creates the dialog with this; the declaration and token come back from its arguments. */
    public DeleteSpecialityDialog() {
    }

    /** The context is not kept: the dialog takes the activity it is shown in when it is created, also when re-created. */
    public DeleteSpecialityDialog(Context context, Declaration declaration, String token) {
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
        declaration = (Declaration) requireArguments().getSerializable("declaration");
        token = requireArguments().getString("token");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete_speciality, null);
        builder.setView(view);

        networkUtils = new NetworkUtils();

        specialityCode = view.findViewById(R.id.dialog_delete_speciality_speciality_code_TextView);
        specialityCode.setText(declaration.specialtyCode);
        specialityName = view.findViewById(R.id.dialog_delete_speciality_speciality_name_TextView);
        specialityName.setText(declaration.specialtyName);
        conditionOfParticipationName = view.findViewById(R.id.dialog_delete_speciality_condition_participation_TextView);
        conditionOfParticipationName.setText(declaration.conditionOfParticipationName);
        educationLevel = view.findViewById(R.id.dialog_delete_speciality_education_level_TextView);
        educationLevel.setText(declaration.educationLevel);
        educationForm = view.findViewById(R.id.dialog_delete_speciality_education_form_TextView);
        educationForm.setText(declaration.educationForm);
        financingType = view.findViewById(R.id.dialog_delete_speciality_finance_type_TextView);
        financingType.setText(declaration.financingType);
        reason_EditText = view.findViewById(R.id.dialog_delete_speciality_reason_EditText);
        // The watcher uses the OK button assigned further down; it only runs on later edits, and
        // by then that field is set.
        reason_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored untrimmed, so a reason of only spaces counts as given and is sent as
                // typed.
                reason = s.toString();
                deleteSpecialityOk.setEnabled(canEnableButtonOk());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        delete_CheckBox = view.findViewById(R.id.dialog_delete_speciality_CheckBox);
        // The checkbox shares the same enable check as the reason watcher.
        delete_CheckBox.setOnCheckedChangeListener(this);

        delete_expandableTextView = view.findViewById(R.id.dialog_delete_speciality_ExpandableTextView);
        delete_expandableTextView.setTrimLength(70);

        deleteSpecialityCancel = view.findViewById(R.id.dialog_delete_speciality_cancel_Button);
        deleteSpecialityOk = view.findViewById(R.id.dialog_delete_speciality_ok_Button);
        deleteSpecialityCancel.setOnClickListener(this);
        deleteSpecialityOk.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_delete_speciality_cancel_Button:
                this.dismiss();
                break;
            case R.id.dialog_delete_speciality_ok_Button:
                // Sends the reason as it stands at the tap; the request is started before dismiss,
                // so dismissing does not stop it.
                requestDeleteSpeciality(declaration.kod_cont, reason);
                this.dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Re-reads both the checkbox and the current reason, so unticking disables OK even when a
        // reason is typed.
        deleteSpecialityOk.setEnabled(canEnableButtonOk());
    }

    private Boolean canEnableButtonOk() {
        boolean is_apply = delete_CheckBox.isChecked();
        // Example: box ticked with nothing typed gives false; typing one character makes it true.
        boolean is_reason = !reason.isEmpty();
        return is_apply && is_reason;
    }

    private void requestDeleteSpeciality(Integer kod_cont, String reason) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Same endpoint as the agreement request: the base URL resource followed by
                    // the send-request path resource.
                    String url = context.getResources().getString(R.string.url_api_base) + context.getResources().getString(R.string.url_api_send_request);
                    // Each declaration goes with the withdrawal reason, as in the refusals.
                    JSONObject jsonkod_cont = new JSONObject();
                    jsonkod_cont.put("Kod_cont", kod_cont);
                    jsonkod_cont.put("Reason", reason);
                    JSONArray jsonkod_conts = new JSONArray();
                    jsonkod_conts.put(jsonkod_cont);
                    // The body has the form {"token": token, "Deleted": [{"Kod_cont": kod_cont,
                    // "Reason": reason}]}.
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("token", token);
                    jsonBody.put("Deleted", jsonkod_conts);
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
        // already been dismissed when the result arrives.
        ToastRequest.messageShow(context, result);
    }
}
