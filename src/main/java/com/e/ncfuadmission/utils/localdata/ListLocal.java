/*
 * Caches the priority lists as raw JSON text under the key "list" in the default shared
 * preferences and parses them with JsonParser on load. A save replaces the stored text only if it
 * parses to a non-empty list, so a bad response keeps the last good one. removeListLocal clears
 * the key, after which load returns null.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными очередностей.
 */
public class ListLocal {
	private Context mContext;

	final String KEY_LIST = "list";

	private final JsonParser jsonParser;

	public ListLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	/**
	 * The element type is fully qualified because the simple name List refers to java.util.List in
	 * this file.
	 */
	public List<com.e.ncfuadmission.utils.datamodels.List> loadListLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_LIST, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getLists(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void removeListLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		// A null value removes the key per the SharedPreferences contract.
		editor.putString(KEY_LIST, null);
		editor.commit();
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// If getLists throws, this empty list remains and the size check below skips the write.
		List<com.e.ncfuadmission.utils.datamodels.List> list = new ArrayList<>();
		try {
			list = jsonParser.getLists(jsonResponse);
		} catch (Exception e) {

		}

		if (list == null) {
			return;
		}

		if (list.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_LIST, jsonResponse);
		editor.commit();
	}
}
