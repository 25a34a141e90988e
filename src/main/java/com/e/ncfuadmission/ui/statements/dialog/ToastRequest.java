package com.e.ncfuadmission.ui.statements.dialog;

import android.content.Context;
import android.widget.Toast;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.json.JsonParser;

import org.json.JSONException;

/**
 * Shows the applicant the answer to a declaration action sent to send_request: the message in its "Data", or that the
 * request failed when there is no answer or no message in it.
 */
public class ToastRequest {

    /**
     * A JSON error and a missing message both fall back to the request_failed text, so the
     * applicant sees a toast either way.
     */
    public static void messageShow(Context context, String result) {
        String message = null;
        try {
            message = new JsonParser().getResult(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (message == null) message = context.getString(R.string.request_failed);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
