/*
 * Caches the mark list as raw JSON text under the key "Mark" in the default shared preferences and
 * parses it with JsonParser on load. The stored text is replaced only when it parses to a
 * non-empty list, so failed or empty responses never clear saved marks. Load returns null when
 * nothing is stored or parsing throws JSONException.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.Mark;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными оценок.
 */
public class MarkLocal {
	private Context mContext;

	final String KEY_MARK = "Mark";

	private final JsonParser jsonParser;

	public MarkLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public List<Mark> loadMarkLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_MARK, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getMarks(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// A thrown parse exception leaves this empty list, which the size check below rejects.
		List<Mark> mark = new ArrayList<>();
		try {
			mark = jsonParser.getMarks(jsonResponse);
		} catch (Exception e) {

		}

		if (mark == null) {
			return;
		}

		if (mark.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_MARK, jsonResponse);
		editor.commit();
	}
}
