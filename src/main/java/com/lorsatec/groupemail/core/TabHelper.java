package com.lorsatec.groupemail.core;

import android.view.MenuItem;

import com.lorsatec.groupemail.GroupEmailMainActivity;
import com.lorsatec.groupemail.R;

/**
 * Sets the check icon of the "all" menu item. It finds that item through the main activity's
 * static mMenu, so the menu must already exist before these calls.
 */
public class TabHelper {

	private static final String TAG					= "TabHelper";

	public static void toggleAllIcon(boolean pSetClear) {
		MenuItem allMI  = getAllMenuItem();

		// -- set all icons -----
		if (pSetClear){
			allMI.setIcon(R.drawable.btn_check_off);
		}else{
			allMI.setIcon(R.drawable.btn_check_on);
		}

	}

	public static MenuItem getAllMenuItem() {
		return GroupEmailMainActivity.mMenu.findItem(R.id.menu_all);
	}

}
