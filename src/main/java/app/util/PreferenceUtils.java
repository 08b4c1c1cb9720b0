/*
 * Stores objects as Gson JSON strings in the default SharedPreferences and reads them back into a
 * given class.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

public class PreferenceUtils {

    private static Gson gson;

    static {
        gson = new Gson();
    }

    public static <T> T getObject(Context context,String key,Class<T> cls) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String objStr = sharedPreferences.getString(key, null);
        // A missing key gives null rather than a default object.
        if (objStr != null) {
            return gson.fromJson(objStr, cls);
        } else {
            return null;
        }
    }

    public static <T> void putObject(Context context,String key,T t) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String objStr = gson.toJson(t);
        // commit writes synchronously on the calling thread, so putObject and putString block
        // until the value is stored.
        sharedPreferences.edit().putString(key, objStr).commit();
    }
    public static void putString(Context context,String key,String value){
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(key,value).commit();

    }
}
