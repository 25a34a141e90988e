/*
 * Caches the news list as raw JSON text under the key "News" in the default shared preferences and
 * rebuilds News objects with JsonParser on each load. savePreferences overwrites the text only
 * when it parses to a non-null, non-empty list. Load returns null for a missing key or a
 * JSONException.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.News;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными новостей.
 */
public class NewsLocal {
	private Context mContext;

	final String KEY_NEWS = "News";

	private final JsonParser jsonParser;

	public NewsLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public List<News> loadNewsLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_NEWS, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getNews(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// If getNews throws, this empty list stays, and the size check below skips the write so
		// the old news remain.
		List<News> news = new ArrayList<>();
		try {
			news = jsonParser.getNews(jsonResponse);
		} catch (Exception e) {

		}

		if (news == null) {
			return;
		}

		if (news.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_NEWS, jsonResponse);
		editor.commit();
	}
}
