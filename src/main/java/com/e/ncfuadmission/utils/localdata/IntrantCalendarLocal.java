/*
 * Caches the admission-stage calendar list as raw JSON text in the default shared preferences and
 * re-parses it with JsonParser on every load. A save overwrites the stored text only when it
 * parses to a non-null, non-empty list. Load returns null when nothing is stored or the parser
 * throws JSONException.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.IntrantCalendar;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными этапов приемкам.
 */
public class IntrantCalendarLocal {
	private Context mContext;

	/**
	 * The other caches share this preferences file, so this key has to stay distinct from theirs.
	 */
	final String KEY_IC = "intrantCalendar";

	private final JsonParser jsonParser;

	public IntrantCalendarLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public List<IntrantCalendar> loadintrantCalendarLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_IC, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getIntrantCalendar(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// Kept empty if getIntrantCalendar throws, so the size check below skips the write and the
		// old calendar stays.
		List<IntrantCalendar> ic = new ArrayList<>();
		try {
			ic = jsonParser.getIntrantCalendar(jsonResponse);
		} catch (Exception e) {

		}

		if (ic == null) {
			return;
		}

		if (ic.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_IC, jsonResponse);
		editor.commit();
	}
}
