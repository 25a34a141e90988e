/*
 * Caches the speciality-type list as raw JSON text in the default shared preferences and parses it
 * with JsonParser when loaded. savePreferences writes only when the text parses to a non-null,
 * non-empty list, so empty or broken responses leave the earlier data. Load gives null for a
 * missing key or a JSONException.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.ListTypeSpeciality;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными типа специальности.
 */
public class ListTypeSpecialityLocal {
	private Context mContext;

	/**
	 * Loads find only text saved under exactly this string, so it must not be renamed to match the
	 * class name.
	 */
	final String KEY_LISTTYPESPECIALITY = "listTypeSpecialty";

	private final JsonParser jsonParser;

	public ListTypeSpecialityLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public List<ListTypeSpeciality> loadListTypeSpecialityLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_LISTTYPESPECIALITY, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getListTypeSpecialities(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// A thrown parse exception leaves this empty list, and the size check below then keeps the
		// old cache.
		List<ListTypeSpeciality> listTypeSpecialities = new ArrayList<>();
		try {
			listTypeSpecialities = jsonParser.getListTypeSpecialities(jsonResponse);
		} catch (Exception e) {

		}

		if (listTypeSpecialities == null) {
			return;
		}

		if (listTypeSpecialities.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_LISTTYPESPECIALITY, jsonResponse);
		editor.commit();
	}
}
