/*
 * Caches the document list as raw JSON text under one key in the default shared preferences and
 * parses it with JsonParser again on each load. A save replaces the stored text only if it parses
 * to a non-null, non-empty list, so a failed or empty response never clears earlier data. Load
 * returns null when the key is absent or the parser throws JSONException.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.Document;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными документов.
 */
public class DocumentLocal {
	private Context mContext;

	final String KEY_DOCUMENT = "Document";

	private final JsonParser jsonParser;

	public DocumentLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	public List<Document> loadDocumentLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_DOCUMENT, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getDocuments(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// This empty list is the fallback when getDocuments throws, so a parse error ends at the
		// size check and the old text is kept.
		List<Document> doc = new ArrayList<>();
		try {
			doc = jsonParser.getDocuments(jsonResponse);
		} catch (Exception e) {

		}

		if (doc == null) {
			return;
		}

		if (doc.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_DOCUMENT, jsonResponse);
		editor.commit();
	}
}
