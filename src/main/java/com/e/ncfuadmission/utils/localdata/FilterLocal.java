/*
 * Caches the filter list as raw JSON text under the key "filter" in the default shared preferences
 * and parses it with JsonParser on load. savePreferences stores the text only when it parses to a
 * non-empty list, so an empty or broken response keeps the previous filters. Load returns null
 * when the key is missing or parsing throws JSONException.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.Filter;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными фильтрвов.
 */
public class FilterLocal {
	private Context mContext;

	final String KEY_FILTER = "filter";

	private final JsonParser jsonParser;

	public FilterLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}


	public List<Filter> loadFilterLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_FILTER, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getFilters(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// A thrown parse exception leaves this empty list, which the size check below rejects.
		List<Filter> filter = new ArrayList<>();
		try {
			filter = jsonParser.getFilters(jsonResponse);
		} catch (Exception e) {

		}

		if (filter == null) {
			return;
		}

		if (filter.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_FILTER, jsonResponse);
		editor.commit();
	}
}
