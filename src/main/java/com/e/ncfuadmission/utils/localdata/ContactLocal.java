/*
 * Caches the contact list in the app's default shared preferences as the raw JSON response text
 * under one key, and turns it back into Contact objects with JsonParser on every load.
 * savePreferences overwrites the stored text only when it parses to a non-empty list. As a result,
 * loadContactLocal returns the last good response, or null when nothing is stored or the text no
 * longer parses.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.Contact;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными контактов.
 */
public class ContactLocal {
	private Context mContext;

	/**
	 * The other localdata caches use the same default preferences file, so this key must stay
	 * distinct from their keys.
	 */
	final String KEY_CONTACT = "Contact";

	private final JsonParser jsonParser;

	public ContactLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	/**
	 * Функция загрузки данных контактов.
	 *
	 * @return Возвращает список контактов.
	 */
	public List<Contact> loadContactLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_CONTACT, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getContacts(jsonResponse);

		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * Функция сохранения данных контактов.
	 */
	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// If getContacts throws, this empty list is kept, and the size check below then skips the
		// write so the old cache stays.
		List<Contact> contact = new ArrayList<>();
		try {
			contact = jsonParser.getContacts(jsonResponse);
		} catch (Exception e) {

		}

		if (contact == null) {
			return;
		}

		if (contact.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_CONTACT, jsonResponse);
		editor.commit();
	}
}
