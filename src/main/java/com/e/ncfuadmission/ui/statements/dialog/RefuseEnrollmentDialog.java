/*
 * Shows a confirmation dialog for refusing enrollment on one declaration, and posts the refusal
 * with a typed reason to the server. The constructor packs the declaration and token into fragment
 * arguments, and onCreateDialog unpacks them, shows the declaration details and attaches the
 * listeners. The checkbox listener and the text watcher both call canEnableButtonOk, so the
 * confirm button turns on only when the box is checked and a reason is present. Confirming hands
 * the declaration's kod_cont to requestRefuseEnrollment, which builds the JSON body in an
 * AsyncTask and shows the reply through ToastRequest, while the dialog is dismissed immediately.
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

import androidx.annotation.NonNull;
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

public class RefuseEnrollmentDialog extends AppCompatDialogFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These are filled from the declaration once, when the dialog is created.
     */
    private TextView specialityCode, specialityName,
            conditionOfParticipationName, educationLevel, educationForm, financingType;
    private CheckBox refuse_CheckBox;
    private ExpandableTextView refuse_expandableTextView;
    private EditText reason_EditText;
    private Button refuseEnrollmentCancel, refuseEnrollmentOk;
    /**
     * Mirrors the reason field's text. The empty starting value keeps canEnableButtonOk false
     * before the user types and avoids a null check.
     */
    private String reason = "";

    /**
     * Taken from getActivity in onCreateDialog and used by the background task for resource
     * lookups and by messageShow.
     */
    private Context context;
    private Declaration declaration;
    private String token;
    private NetworkUtils networkUtils;

    /** The fragment manager re-creates the dialog with this; the declaration and token come back from its arguments. */
    public RefuseEnrollmentDialog() {
    }

    /** The context is not kept: the dialog takes the activity it is shown in when it is created, also when re-created. */
    public RefuseEnrollmentDialog(Context context, Declaration declaration, String token) {
        // These argument keys must match those read back in onCreateDialog. The bundle is restored
        // by the fragment manager when the dialog is re-created.
        Bundle arguments = new Bundle();
        arguments.putSerializable("declaration", declaration);
        arguments.putString("token", token);
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        // Throws if the fragment has no arguments, so building the dialog through the no-argument
        // constructor alone leaves it unusable.
        declaration = (Declaration) requireArguments().getSerializable("declaration");
        token = requireArguments().getString("token");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is passed because the view is handed to the AlertDialog builder rather
        // than attached to a container.
        View view = inflater.inflate(R.layout.dialog_refuse_enrollment, null);
        builder.setView(view);
        // Создаем экземпляр класса NetworkUtils
        networkUtils = new NetworkUtils();
        // Отображаем детали заявления
        specialityCode = view.findViewById(R.id.dialog_refuse_enrollment_speciality_code_TextView);
        specialityCode.setText(declaration.specialtyCode);
        specialityName = view.findViewById(R.id.dialog_refuse_enrollment_speciality_name_TextView);
        specialityName.setText(declaration.specialtyName);
        conditionOfParticipationName = view.findViewById(R.id.dialog_refuse_enrollment_condition_participation_TextView);
        conditionOfParticipationName.setText(declaration.conditionOfParticipationName);
        educationLevel = view.findViewById(R.id.dialog_refuse_enrollment_education_level_TextView);
        educationLevel.setText(declaration.educationLevel);
        educationForm = view.findViewById(R.id.dialog_refuse_enrollment_education_form_TextView);
        educationForm.setText(declaration.educationForm);
        financingType = view.findViewById(R.id.dialog_refuse_enrollment_finance_type_TextView);
        financingType.setText(declaration.financingType);
        // Находим CheckBox подтверждения отказа от зачисления
        refuse_CheckBox = view.findViewById(R.id.dialog_refuse_enrollment_CheckBox);
        refuse_CheckBox.setOnCheckedChangeListener(this);
        // Находим ExpandableTextView
        refuse_expandableTextView = view.findViewById(R.id.dialog_refuse_enrollment_ExpandableTextView);
        refuse_expandableTextView.setTrimLength(70);
        // Находим EditText для ввода причины отказа от зачисления
        reason_EditText = view.findViewById(R.id.dialog_refuse_enrollment_reason_EditText);
        reason_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is written first so the check that follows uses the current text. With
                // the box checked, going from "" to "x" enables the button, and clearing the field
                // disables it. Whitespace alone counts as a reason.
                reason = s.toString();
                // refuseEnrollmentOk is looked up only later in this method, which works because
                // text change callbacks come after onCreateDialog has returned.
                refuseEnrollmentOk.setEnabled(canEnableButtonOk());
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        refuseEnrollmentCancel = view.findViewById(R.id.dialog_refuse_enrollment_cancel_Button);
        refuseEnrollmentOk = view.findViewById(R.id.dialog_refuse_enrollment_ok_Button);
        refuseEnrollmentCancel.setOnClickListener(this);
        refuseEnrollmentOk.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm and cancel ids are handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.dialog_refuse_enrollment_ok_Button:
                //Отправляем запрос на отказ от зачисления
                requestRefuseEnrollment(declaration.kod_cont);
                // Dismissing does not cancel the request already started. Its result still arrives
                // in onPostExecute and is shown with the stored activity.
                dismiss();
                break;
            case R.id.dialog_refuse_enrollment_cancel_Button:
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the same rule as the text watcher, so toggling the box alone can enable or disable
        // the button.
        refuseEnrollmentOk.setEnabled(canEnableButtonOk());
    }

    /** Метод проверяет, можно ли активировать кнопку подтверждения */
    private Boolean canEnableButtonOk() {
        // True only for a checked box together with a non-empty reason. Either one missing gives
        // false.
        return refuse_CheckBox.isChecked() && !reason.isEmpty();
    }
    /** Метод для запроса на отказ от зачисления*/
    private void requestRefuseEnrollment(Integer kod_cont) {
        // The request body is built and sent in doInBackground, off the main thread, and
        // onPostExecute shows the outcome on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Формируем Url запроса из базового адреса и пути запроса
                    String url = context.getResources().getString(R.string.url_api_base) +
                            context.getResources().getString(R.string.url_api_send_request);
                    // Формируем список заявлений с причиной отказа
                    JSONObject jsonObject = new JSONObject();
                    // With kod_cont 12 and reason "other", the body becomes {"token": token,
                    // "RefusedFromEnrollement": [{"Kod_cont": 12, "Reason": "other"}]}.
                    jsonObject.put("Kod_cont", kod_cont);
                    jsonObject.put("Reason", reason);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);
                    // Формируем тело запроса
                    JSONObject bodyRequest = new JSONObject();
                    bodyRequest.put("token", token);
                    // The key spelling here is what the request carries, and only this key differs
                    // from the other dialogs that post to the same address.
                    bodyRequest.put("RefusedFromEnrollement", jsonArray);
                    String body = bodyRequest.toString();
                    // Возвращаем ответ от сервера
                    return networkUtils.getResponseParams(url, body);
                } catch (IOException e) {
                    // IO, state and JSON failures all return null, and that null reaches
                    // messageShow unchanged.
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
                // Called on the UI thread with the server reply, or with null after a caught
                // failure.
                messageShow(result);
            }

        }.execute();
    }
    /** Метод для отображения уведомления с сообщением*/
    private void messageShow(String message) {
        // Shows the message with the activity captured in onCreateDialog.
        ToastRequest.messageShow(context, message);
    }
}
