/*
 * Process-wide singleton around one private SharedPreferences file. init must run before any
 * accessor, since each of them dereferences mPref. Each put writes synchronously with commit and
 * returns this for chaining.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
  
  private static final String PREFERENCE_NAME = "CP_GAMEASSIST";
  private SharedPreferences mPref;
  
  public void init(Context context) {   
    // The application context is used, so calling init again from any context opens the same file.
    mPref = context.getApplicationContext().getSharedPreferences(
        PREFERENCE_NAME, Context.MODE_PRIVATE);
  }
  
  public SharedPreferences pref() {
    return mPref;
  }
  
  private static final PreferenceUtil sInstance = new PreferenceUtil();
  public static PreferenceUtil getInstance() {
    return sInstance;
  }

  /**
   * Returns a new editor on each call; its changes are saved only when the caller commits or
   * applies it.
   */
  public SharedPreferences.Editor editor() {
    return mPref.edit();
  }
  
  public int getInt(String key, int defValue) {
    return mPref.getInt(key, defValue);
  }
  
  public PreferenceUtil putInt(String key, int value) {
    // commit blocks until the value is written, and its success flag is discarded.
    mPref.edit().putInt(key, value).commit();
    return this;
  }
  
  
  public String getString(String key, String defValue) {
    return mPref.getString(key, defValue);
  }

  
  public PreferenceUtil putString(String key, String value) {
	  
	 // A null key or value is skipped without writing and without an error.
	 if(key != null&&value != null){
	    mPref.edit().putString(key, value).commit();
	 }
    return this;
  }

  public boolean getBoolean(String key, boolean defValue) {
	  
	  // A null key returns false, whatever defValue is.
	  if(key!=null)
		  return mPref.getBoolean(key, defValue);
	return false;	

	}


 public PreferenceUtil putFloat(String key, float value) {
    mPref.edit().putFloat(key, value).commit();
    return this;
  }

 public float getFloat(String key, float defValue) {
   return mPref.getFloat(key, defValue);
 }

 
  public PreferenceUtil putBoolean(String key, boolean value) {
    mPref.edit().putBoolean(key, value).commit();
    return this;
  }
 
 public boolean contains(String key) {
   return mPref.contains(key);
 }
  
}
