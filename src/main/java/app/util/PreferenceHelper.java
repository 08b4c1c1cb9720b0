/*
 * Wraps one SharedPreferences file, opened from the application context with the given name and
 * mode, and reuses a single Editor for every write.
 */
package app.util;

import android.content.SharedPreferences;

import app.com.kk_doctor.MyApplication;

public class PreferenceHelper {

    private String name;//文件名
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
	private int mode;//数据存储类型

    public PreferenceHelper(String name,int mode) {
        this.name = name;
        this.mode = mode;
        preferences= MyApplication.appContext.getSharedPreferences(name, mode);
        editor=preferences.edit();

    }


    public void clear() {
		editor.clear();
		// commit writes to storage synchronously on the calling thread, and its success result is
		// dropped; clear removes every key in this file.
		editor.commit();
	}

    public void putBoolean(String key,boolean value){
        editor.putBoolean(key, value);
        // Each put commits at once, so the value is stored before the method returns.
        editor.commit();
    }
    public void putInt(String key,int value){
        editor.putInt(key, value);
        editor.commit();
    }
    public void putString(String key,String value){
        editor.putString(key, value);
        editor.commit();
    }
    public boolean getBoolean(String key,boolean defaultValue){
        return preferences.getBoolean(key, defaultValue);
    }
    public int getInt(String key,int defaultValue){
       return preferences.getInt(key, defaultValue);
    }
    public String getString(String key,String defaultValue){
        return preferences.getString(key, defaultValue);
    }
}
