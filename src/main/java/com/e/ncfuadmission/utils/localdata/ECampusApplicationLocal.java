/*
 * Caches one application object as raw JSON text under a single default-preferences key and parses
 * it with JsonParser on load. A save needs the text to parse to a non-null object; there is no
 * emptiness check because the result is not a list. removeECampusApplicationLocal clears the key,
 * and load then returns null until the next successful save.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.ECampusApplication;
import com.e.ncfuadmission.utils.json.JsonParser;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными заявлений.
 */
public class ECampusApplicationLocal {
	private Context mContext;

	final String KEY_ECAMPUSAPPLICATION = "ECampusApplication";

	private final JsonParser jsonParser;

	public ECampusApplicationLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public ECampusApplication loadECampusApplicationLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_ECAMPUSAPPLICATION, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getECampusApplication(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void removeECampusApplicationLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		// Under the SharedPreferences contract, a null value works like remove for this key;
		// commit writes synchronously before it returns.
		editor.putString(KEY_ECAMPUSAPPLICATION, null);
		editor.commit();
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// Starting at null means a thrown parse exception falls through to the null check, so
		// nothing is written.
		ECampusApplication ecaumpusApplication = null;
		try {
			ecaumpusApplication = jsonParser.getECampusApplication(jsonResponse);
		} catch (Exception e) {

		}

		if (ecaumpusApplication == null) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_ECAMPUSAPPLICATION, jsonResponse);
		editor.commit();
	}
}
