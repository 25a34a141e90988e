/*
 * Caches the user-info object as raw JSON text under a single key in the default shared
 * preferences and parses it with JsonParser on load. savePreferences writes only when the text
 * parses to a non-null object, so failed responses keep the earlier copy.
 * removeECampusUserInfoLocal clears the key, and load then returns null.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.ECampusUserInfo;
import com.e.ncfuadmission.utils.json.JsonParser;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными информации о пользователе.
 */
public class ECampusUserInfoLocal {
	private Context mContext;

	final String KEY_ECAMPUSUSERINFO = "ECampusUserInfo";

	private final JsonParser jsonParser;

	public ECampusUserInfoLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public ECampusUserInfo loadECampusUserInfoLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_ECAMPUSUSERINFO, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getECampusUserInfo(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void removeECampusUserInfoLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		// Under the SharedPreferences contract, putting null removes the key; commit writes
		// synchronously.
		editor.putString(KEY_ECAMPUSUSERINFO, null);
		editor.commit();
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// Null start value: a thrown parse exception leaves it null, and the check below then
		// skips the write.
		ECampusUserInfo ecaumpusUserInfo = null;
		try {
			ecaumpusUserInfo = jsonParser.getECampusUserInfo(jsonResponse);
		} catch (Exception e) {

		}

		if (ecaumpusUserInfo == null) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_ECAMPUSUSERINFO, jsonResponse);
		editor.commit();
	}
}
