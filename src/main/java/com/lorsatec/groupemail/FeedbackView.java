/*
 * Builds a plain-text feedback email for the system chooser and closes itself straight away, so it
 * shows no screen of its own. The subject adds the OS release, device model and app version to the
 * feedback subject string, and the recipient comes from the feedback address resource.
 */
package com.lorsatec.groupemail;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lorsatec.utils.Version;

public class FeedbackView extends Activity {
	private static final String TAG = "Feedback";
	private final Intent mEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String feedbackSubject = " ";
		try {
			String os = " [[OS=" + Build.VERSION.RELEASE + "]";
			String model = ",[Model=" + android.os.Build.MODEL + "]";
			feedbackSubject = os + model;
			String ourVersion = ",[Version=" + Version.getVersion(this.getPackageManager(), "com.lorsatec.groupemail") + "]";
		  	// The final "]" closes the "[[" opened in os, so a full suffix reads "
		  	// [[OS=r],[Model=m],[Version=v]]"; if getVersion throws, both the version part and
		  	// that bracket are missing.
		  	feedbackSubject = feedbackSubject + ourVersion + "]";
		} catch (Exception e) {
			// keep whatever part of the subject was built so far.
		}
		mEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
				getString(R.string.feedbackSubject)+feedbackSubject);
		String[] address = new String[1];
		address[0] = getString(R.string.feedback_address);
		mEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, address);
		mEmailIntent.setType("text/plain");
        
        startActivity(Intent.createChooser(mEmailIntent, getString(R.string.feedback_chooser)));
		finish();
	}
}
