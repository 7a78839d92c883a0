/*
 * Activity that only shows the getgroupmanager layout; it keeps no state and handles no input.
 */
package com.lorsatec.groupemail;

import android.app.Activity;
import android.os.Bundle;

public class GetGroupManagerView extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "GetGroupManagerView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.getgroupmanager);
	}


}
