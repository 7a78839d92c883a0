/*
 * A single show call reads the app's versionCode and checks a per-version flag in the default
 * shared preferences. If the flag is unset, it opens a modal dialog joining the updates text and
 * the EULA. Only the accept button writes the flag.
 */
package com.lorsatec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.lorsatec.groupemail.R;

/**
 * Shows the updates and the EULA on the first start of each app version. Accepting records it for
 * that version; declining closes the activity.
 */
public class SimpleEula {

	private static final String TAG = "SimpleEula";

	private static final String EULA_PREFIX = "eula_";

	private final Activity mActivity;

	private final String mUpdates;

	private final String mEula;

	public SimpleEula(Activity pActivity, String pUpdates, String pEula) {
		mActivity = pActivity;
		mUpdates = pUpdates;
		mEula = pEula;
	}

	public void show() {
		PackageInfo versionInfo;
		try {
			versionInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be looked up, no dialog is shown and nothing is stored.
			MyLog.writeErrorLog(TAG, "show() caught ", e);
			return;
		}
		// One key per version, so every new version asks again.
		final String eulaKey = EULA_PREFIX + versionInfo.versionCode;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// A missing key reads as false; e.g. for a versionCode of 12 the key is eula_12, so
		// accepting it leaves 13 still unanswered.
		if (prefs.getBoolean(eulaKey, false)) {
			return;
		}
		// Not cancelable, so back or an outside tap can't dismiss it; only the two buttons close
		// it.
		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.eula_title) + " " + versionInfo.versionName)
				.setMessage(mUpdates + "\n\n" + mEula)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(eulaKey, true).apply();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining stores nothing, so the next start asks again.
						mActivity.finish();
					}
				})
				.show();
	}
}
