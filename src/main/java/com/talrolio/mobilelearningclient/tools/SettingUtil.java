/*
 * Static wrappers over one private SharedPreferences file, SP_NAME, for string, int and boolean
 * values. Each call looks the file up through Global.appContext, so Global.init must have run
 * first. Each write uses commit, which saves synchronously and blocks the caller until the save
 * ends.
 */
package com.talrolio.mobilelearningclient.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {

	public final static String SP_NAME = "mobile_learning_setting";
	/**
	 * Key names for stored values. Each key must be read with the same type it was written with,
	 * since a SharedPreferences getter meeting another type throws ClassCastException.
	 */
	public final static String WIFI_CHECK = "WIFI_CHECK";
	public final static String ISFIRST ="ISFIRST";

	public static void writeSetting(String key,String value){
		SharedPreferences sp = Global.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String readSettingString(String key,String defaults){
		SharedPreferences sp = Global.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defaults);
	}

	public static void writeSettingInt(String key,int value){
		SharedPreferences sp = Global.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	public static int readSettingInt(String key,int defaults){
		SharedPreferences sp = Global.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defaults);
	}

	public static void writeSettingBoolean(String key,boolean value){
		SharedPreferences sp = Global.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean readSettingBoolean(String key,boolean defaults){
		SharedPreferences sp = Global.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaults);
	}
}
