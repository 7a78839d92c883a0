/*
 * Screen that sets the help layout as its whole content; the main menu's Help item opens it.
 */
package com.lorsatec.groupemail;

import android.app.Activity;
import android.os.Bundle;

public class HelpView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shows the help text and nothing else.
		setContentView(R.layout.help);
	}
}
