/*
 * Shows a confirmation dialog for withdrawing the applicant's documents, and sends the withdrawal
 * reason to the server. Unlike the other statement dialogs, it shows no declaration details:
 * onCreateDialog restores the declaration and token from the arguments and wires only the
 * checkbox, the reason field and the two buttons. canEnableButtonOk decides the confirm button's
 * state from the checkbox and the reason text on every change of either. Confirming runs
 * requestRevokeDocuments in an AsyncTask, which posts a body holding just the token and the reason
 * and shows the reply, while the dialog closes at once.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.ui.components.expandabletextview.ExpandableTextView;
import com.e.ncfuadmission.utils.datamodels.Declaration;
import com.e.ncfuadmission.utils.network.NetworkUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RevokeDocumentsDialog extends AppCompatDialogFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox revoke_CheckBox;
    private ExpandableTextView revoke_expandableTextView;
    private EditText reason_EditText;
    private Button revokeCancel, revokeOk;
    /**
     * Tracks the reason text. The "" start keeps canEnableButtonOk false until text is entered.
     */
    private String reason = "";

    /**
     * Activity stored in onCreateDialog, used for resource strings in the background task and for
     * the result message.
     */
    private Context context;
    private Declaration declaration;
    private String token;
    private NetworkUtils networkUtils;

    /** The fragment manager re-creates the dialog with this; the declaration and token come back from its arguments. */
    public RevokeDocumentsDialog() {
    }

    /** The context is not kept: the dialog takes the activity it is shown in when it is created, also when re-created. */
    public RevokeDocumentsDialog(Context context, Declaration declaration, String token) {
        // The same keys must be used when onCreateDialog reads the arguments back.
        Bundle arguments = new Bundle();
        arguments.putSerializable("declaration", declaration);
        arguments.putString("token", token);
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        // Throws if no arguments were set, so this dialog depends on the three-argument
        // constructor.
        declaration = (Declaration) requireArguments().getSerializable("declaration");
        token = requireArguments().getString("token");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Null parent, since the view is given to the AlertDialog builder.
        View view = inflater.inflate(R.layout.dialog_revoke_documents, null);
        builder.setView(view);
        // Создаем экземпляр класса NetworkUtils
        networkUtils = new NetworkUtils();
        // Находим CheckBox подтверждения отзыва документов
        revoke_CheckBox = view.findViewById(R.id.dialog_revoke_documents_CheckBox);
        revoke_CheckBox.setOnCheckedChangeListener(this);
        // Находим ExpandableTextView
        revoke_expandableTextView = view.findViewById(R.id.dialog_revoke_documents_ExpandableTextView);
        revoke_expandableTextView.setTrimLength(70);
        // Находим EditText для ввода причины отзыва документов
        reason_EditText = view.findViewById(R.id.dialog_revoke_documents_reason_EditText);
        reason_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updated before the check so the new text is used. With the box checked, typing
                // enables the button and clearing the field disables it. Spaces alone count as
                // text.
                reason = s.toString();
                // revokeOk is found further down in this method, and the watcher depends on not
                // firing before onCreateDialog returns.
                revokeOk.setEnabled(canEnableButtonOk());
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        revokeCancel = view.findViewById(R.id.dialog_revoke_documents_cancel_Button);
        revokeOk = view.findViewById(R.id.dialog_revoke_documents_ok_Button);
        revokeCancel.setOnClickListener(this);
        revokeOk.setOnClickListener(this);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Handles only the confirm and cancel buttons.
        switch (v.getId()) {
            case R.id.dialog_revoke_documents_ok_Button:
                //Отправляем запрос на отзыв документов
                requestRevokeDocuments(declaration.kod_cont);
                // The dialog goes away immediately, and the request's outcome is shown afterwards
                // from onPostExecute.
                dismiss();
                break;
            case R.id.dialog_revoke_documents_cancel_Button:
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Same rule as the text watcher, applied on every checkbox toggle.
        revokeOk.setEnabled(canEnableButtonOk());
    }

    /** Метод проверяет, можно ли активировать кнопку подтверждения */
    private Boolean canEnableButtonOk() {
        // Both a checked box and a non-empty reason are needed for true.
        return revoke_CheckBox.isChecked() && !reason.isEmpty();
    }
    /** Метод для запроса на отзыв документов*/
    private void requestRevokeDocuments(Integer kod_cont) {
        // Sends the request off the main thread, then shows the result on it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Формируем Url запроса из базового адреса и пути запроса
                    String url = context.getResources().getString(R.string.url_api_base) +
                            context.getResources().getString(R.string.url_api_send_request);
                    // Формируем тело запроса
                    JSONObject bodyRequest = new JSONObject();
                    // For reason "no longer applying", the body is {"token": token,
                    // "RevokeDocuments": "no longer applying"}.
                    bodyRequest.put("token", token);
                    // Here the reason is a plain string under the key, not an array of objects as
                    // in the other statement dialogs.
                    bodyRequest.put("RevokeDocuments", reason);
                    String body = bodyRequest.toString();
                    // Возвращаем ответ от сервера
                    return networkUtils.getResponseParams(url, body);
                } catch (IOException e) {
                    // Every caught failure returns null, and that null still goes to messageShow.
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
                // Gets the reply, or null, on the UI thread.
                messageShow(result);
            }

        }.execute();
    }
    /** Метод для отображения уведомления с сообщением*/
    private void messageShow(String message) {
        // Shows the message with the stored activity.
        ToastRequest.messageShow(context, message);
    }
}
