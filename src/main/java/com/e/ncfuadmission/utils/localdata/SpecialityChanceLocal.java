/*
 * Caches a speciality-chance JSON string in the app's default SharedPreferences under a single key
 * and parses it back into a list. savePreferences stores the raw string only when it parses into a
 * non-empty list. loadSpecialityChanceLocal returns null when nothing is stored or the stored text
 * fails to parse. removeSpecialityChanceLocal clears the key, so later loads return null.
 */
package com.e.ncfuadmission.utils.localdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.e.ncfuadmission.utils.datamodels.SpecialityChance;
import com.e.ncfuadmission.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SpecialityChanceLocal {
    private final JsonParser jsonParser;
    final String KEY_SPECIALITY_CHANCE = "SpecialityChance";
    private Context mContext;


    public SpecialityChanceLocal(Context context){
        mContext = context;
        jsonParser = new JsonParser();
    }




    /**
     * Метод для загрузки локального хранилища
     * @return Весь список, сформированный локально
     */
    public List<SpecialityChance> loadSpecialityChanceLocal(){
        String specialityChanceJson = PreferenceManager.
                getDefaultSharedPreferences(mContext).getString(KEY_SPECIALITY_CHANCE, null);
        // Nothing saved, or the key was removed: the caller gets null rather than an empty list,
        // so it must check for null.
        if (specialityChanceJson == null){
            return null;
        }

        List<SpecialityChance> spec;
        try {
            spec = jsonParser.getSpecialityChances(specialityChanceJson);
        } catch (JSONException e) {
            // A stored string that no longer parses is reported the same way as a missing one.
            return null;
        }

        return spec;
    }



    /** Метод для удаления локального хранилища */
    public void removeSpecialityChanceLocal(){
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(mContext).edit();
        // Putting null under the key removes the key, which is why a load afterwards finds
        // nothing.
        editor.putString(KEY_SPECIALITY_CHANCE, null);
        editor.commit();
    }



    /** Метод для сохранения списка вероятностей на основных специальностях в локальное хранилище */
    public void savePreferences(String specialityChanceJson) {

        if (specialityChanceJson == null) {
            return;
        }

        List<SpecialityChance> spec = new ArrayList<>();
        // If parsing throws, spec stays the empty list created above, so the size check below
        // rejects it and nothing is written.
        try {
            spec = jsonParser.getSpecialityChances(specialityChanceJson);
        }
        catch(Exception ex){

        }

        //Если спиоск не пуст
        if(spec == null){
            return;
        }
        if(spec.size() == 0){
            return;
        }



        // The original text is stored rather than a re-serialized list, so a later load parses
        // exactly what was passed in.
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sp.edit();

        //Забиваем исходную JSON-строку
        editor.putString(KEY_SPECIALITY_CHANCE, specialityChanceJson);
        editor.commit();
    }


}
