/*
 * Caches the request list as raw JSON text under one default-preferences key and parses it with
 * JsonParser again on each load. A save only checks that parsing does not throw, and the parsed
 * value is discarded. Unlike the other list caches, a response that parses to an empty or null
 * list is therefore still stored. removeECampusRequestLocal clears the key.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.ECampusRequest;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными запросов.
 */
public class ECampusRequestLocal {
	private Context mContext;

	final String KEY_ECAMPUSREQUEST = "ECampusRequest";

	private final JsonParser jsonParser;

	public ECampusRequestLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public List<ECampusRequest> loadECampusRequestLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_ECAMPUSREQUEST, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			// Only JSONException is caught here; any value the parser returns, null included, goes
			// to the caller unchanged.
			return jsonParser.getECampusRequest(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void removeECampusRequestLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		// A null value removes the key, and commit blocks until it is written.
		editor.putString(KEY_ECAMPUSREQUEST, null);
		editor.commit();
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		try {
			// Text that does not parse as a request list is not saved, so the cached requests stay.
			jsonParser.getECampusRequest(jsonResponse);
		} catch (Exception e) {
			return;
		}

		// Always false here because null already returned above.
		if (jsonResponse == null) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_ECAMPUSREQUEST, jsonResponse);
		editor.commit();
	}
}
