/*
 * Shows the settings screen from an XML resource and offers static readers that other classes call
 * with any Context. Each reader gets its value from the default shared preferences. Each reader
 * falls back to a default when the key was never saved, so it works before the settings screen is
 * ever opened.
 */
package com.lorsatec.groupemail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity {

	private static final String TAG = "Preferences";

	private static final String OPT_SYSTEM_GROUPS = "systemGroups";

	private static final boolean OPT_SYSTEM_GROUPS_DEF = true;

	private static final String OPT_IS_PRIMARY = "isPrimary";

	private static final boolean OPT_IS_PRIMARY_DEF = false;

	private static final String OPT_START_TAB = "pref_startTab_key";
	/**
	 * The default "1" parses to start tab index 1, the groups tab.
	 */
	private static final String OPT_START_TAB_DEF = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);

	}

	/**
	 * Should system groups be shown?
	 */
	public static boolean isSystemGroups(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(OPT_SYSTEM_GROUPS, OPT_SYSTEM_GROUPS_DEF);
	}

	public static boolean isPrimaryOnly(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(OPT_IS_PRIMARY, OPT_IS_PRIMARY_DEF);
	}

	/**
	 * The start tab is stored as a string and parsed into a tab index.
	 */
	public static int getPreferredStartTab(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String string = prefs.getString(OPT_START_TAB, OPT_START_TAB_DEF);
		// A stored value that is not an integer makes this throw NumberFormatException.
		int pref = Integer.parseInt(string);
		return pref;
	}

}
