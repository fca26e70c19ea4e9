/*
 * Static wrappers that read and write string and boolean values in the app's private
 * SharedPreferences file, named after the package. Each call re-runs init with the given Context,
 * which refreshes the shared static pref and editor before use, so no setup call is needed. The
 * key names are public static fields.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper
{
	private static Context context;
	private static SharedPreferences pref;
	private static SharedPreferences.Editor editor;

	public static String SHOW_INTRO_FIELD = "showIntro";
	public static String FONTS_FIELD = "fonts";
	public static String LAST_KEYBOARD_FIELD = "lastKeyboard";
	public static String BOOKMARKS_FIELD = "bookmarks";

	private static void init(Context _context)
	{
		context = _context;
		pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE).edit();
	}

	public static void putStringValue(Context _context, String key, String value)
	{
		init(_context);
		editor.putString(key, value);
		// apply queues an asynchronous write, and the following commit writes to disk
		// synchronously before returning.
		editor.apply();
		editor.commit();
	}

	public static String getStringValue(Context _context, String key, String defaultValue)
	{
		init(_context);
		// Returns defaultValue when the key is absent.
		return pref.getString(key, defaultValue);
	}

	public static void putBooleanValue(Context _context, String key, boolean value)
	{
		init(_context);
		editor.putBoolean(key, value);
		editor.apply();
		editor.commit();
	}

	public static boolean getBooleanValue(Context _context, String key, boolean defaultValue)
	{
		init(_context);
		return pref.getBoolean(key, defaultValue);
	}
}
