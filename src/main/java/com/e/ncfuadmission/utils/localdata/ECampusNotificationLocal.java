/*
 * Caches notifications under one preferences key in either of two formats. The first is raw JSON
 * text, written by saveJsonPreferences and read by loadECampusNotificationJsonLocal. The second is
 * a Java-serialized list encoded as Base64, written by savePreferences and read by
 * loadECampusNotificationLocal. Both paths write the same key, so the stored text is in whichever
 * format was saved last, and a load only succeeds when it matches that format. The String overload
 * of savePreferences parses the JSON and passes the list to the List overload, which encodes it
 * through toString; fromString reverses that on load.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.e.ncfuadmission.utils.datamodels.ECampusNotification;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

/**
 * Класс для работы с локальными данными уведоблений.
 */
public class ECampusNotificationLocal {
	private Context mContext;

	final String KEY_NOTIFICATION = "ECampusNotification";

	private final JsonParser jsonParser;

	public ECampusNotificationLocal(Context context) {
		mContext = context;
		jsonParser = new JsonParser();
	}

	/**
	 * Expects the JSON form written by saveJsonPreferences; a JSONException gives null, while
	 * other exceptions from the parser reach the caller.
	 */
	public List<ECampusNotification> loadECampusNotificationJsonLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String jsonResponse = sp.getString(KEY_NOTIFICATION, null);
		if (jsonResponse == null) {
			return null;
		}
		try {
			return jsonParser.getECampusNotification(jsonResponse);
		} catch (JSONException e) {
		}
		return null;
	}

	public void removeECampusNotificationLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		// A null value removes the key, which clears both storage formats at once since they share
		// it.
		editor.putString(KEY_NOTIFICATION, null);
		editor.commit();
	}

	public void saveJsonPreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		// An exception from the parser leaves this empty list, so the size check skips the write
		// and keeps earlier data.
		List<ECampusNotification> ecaumpusNotification = new ArrayList<>();
		try {
			ecaumpusNotification = jsonParser.getECampusNotification(jsonResponse);
		} catch (Exception e) {

		}

		if (ecaumpusNotification == null) {
			return;
		}

		if (ecaumpusNotification.size() == 0) {
			return;
		}

		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_NOTIFICATION, jsonResponse);
		editor.commit();
	}

	/**
	 * Reads the Base64 form written by the List overload of savePreferences and rebuilds the list
	 * with fromString.
	 */
	public List<ECampusNotification> loadECampusNotificationLocal () {
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		String serialized = sp.getString(KEY_NOTIFICATION, null);
		if (serialized == null) {
			return null;
		}
		try {
			// Text that is not Base64 (JSON, or line-broken Base64) throws IllegalArgumentException
			// and yields null too; a ClassCastException is not caught here and reaches the caller.
			return fromString(serialized);
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
		}
		return null;
	}

	public void savePreferences (String jsonResponse) {
		if (jsonResponse == null) {
			return;
		}

		List<ECampusNotification> ecaumpusNotification = new ArrayList<>();
		try {
			ecaumpusNotification = jsonParser.getECampusNotification(jsonResponse);
		} catch (Exception e) {

		}

		if (ecaumpusNotification == null) {
			return;
		}

		if (ecaumpusNotification.size() == 0) {
			return;
		}

		// The raw JSON is not stored here; the parsed list is re-encoded, so it can only be read
		// back through loadECampusNotificationLocal.
		savePreferences(ecaumpusNotification);
	}

	public void savePreferences (List<ECampusNotification> ecaumpusNotification) {
		if (ecaumpusNotification == null) {
			return;
		}

		if (ecaumpusNotification.size() == 0) {
			return;
		}

    	String serialized = "";
		try {
			serialized = toString((Serializable) ecaumpusNotification);
		} catch (SecurityException | IOException e) {

		}
		SharedPreferences sp = getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_NOTIFICATION, serialized);
		editor.commit();
	}

	private static List<ECampusNotification> fromString(String s) throws IOException, ClassNotFoundException {
		byte[] data;
		// The API level picks the decoder because java.util.Base64 exists only from API 26 (O);
		// older devices use android.util.Base64.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			data = Base64.getDecoder().decode(s);
		} else {
			data = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		}
		ObjectInputStream ois = new ObjectInputStream(
				new ByteArrayInputStream(data));
		Object o = ois.readObject();
		ois.close();
		// Only the cast to List is checked at runtime; element types are not, so a wrong element
		// type fails only when an element is used.
		return (List<ECampusNotification>) o;
	}

	/**
	 * Writes the object with Java serialization and turns the bytes into Base64 text so they fit
	 * in a string preference.
	 */
	private static String toString(Serializable o) throws IOException{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		oos.close();
		String s;
		// java.util.Base64's basic encoder emits a single line, while android.util.Base64.DEFAULT
		// wraps its output into lines, so the encoded text differs by API level.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			s = Base64.getEncoder().encodeToString(baos.toByteArray());
		} else {
			s = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT);
		}
		return s;
	}
}
