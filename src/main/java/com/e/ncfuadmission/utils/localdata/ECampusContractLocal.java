/*
 * Caches one contract object as raw JSON text in the default shared preferences and rebuilds it
 * with JsonParser when loaded. savePreferences stores the text only if it parses to a non-null
 * contract, so bad input leaves the earlier copy in place. removeECampusContractLocal clears the
 * entry, and load then returns null.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.ECampusContract;
import com.e.ncfuadmission.utils.json.JsonParser;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными договоров.
 */
public class ECampusContractLocal {
	private Context mContext;

	/**
	 * Loads find only text saved under exactly this string, so changing it makes existing cached
	 * contracts unreachable.
	 */
	final String KEY_ECAMPUSCONTRACT = "ECampusContractLocal";

	private final JsonParser jsonParser;

	public ECampusContractLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public ECampusContract loadECampusContractLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_ECAMPUSCONTRACT, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getECampusContract(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void removeECampusContractLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		// A null value removes the key, so the next loadECampusContractLocal returns null.
		editor.putString(KEY_ECAMPUSCONTRACT, null);
		editor.commit();
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// Stays null when getECampusContract throws, which makes the check below skip the write.
		ECampusContract ecaumpusContract = null;
		try {
			ecaumpusContract = jsonParser.getECampusContract(jsonResponse);
		} catch (Exception e) {

		}

		if (ecaumpusContract == null) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_ECAMPUSCONTRACT, jsonResponse);
		editor.commit();
	}
}
