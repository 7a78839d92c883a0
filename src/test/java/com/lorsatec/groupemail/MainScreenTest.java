/*
 * Checks what happens when the main screen starts: the EULA answer, the READ_CONTACTS request and
 * its two outcomes, the tabs and which one opens first, and the tab kept across recreation.
 */
package com.lorsatec.groupemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.lorsatec.utils.CustomExceptionHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The start of the main screen. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void acceptedEulaShowsFourTabsOnGroupsWithBannerAndHandler() {
		start(true);
		ShadowTabHost tabs = shadowOf(GroupEmailMainActivity.mTabHost);
		// Tab tags in page order: chosen 0, groups 1, groupdetail 2, all 3.
		for (String tag : new String[] { "chosen", "groups", "groupdetail", "all" }) {
			assertNotNull(tag, tabs.getSpecByTag(tag));
		}
		assertEquals("groups", GroupEmailMainActivity.mTabHost.getCurrentTabTag());
		assertEquals(1, pager().getCurrentItem());
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		// Starting also installs CustomExceptionHandler as the default handler for uncaught
		// exceptions.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
	}

	@Test
	public void tabsAndPagerStayInStepAndTabSurvivesRecreation() {
		start(true);
		// Moving the pager sets the tab through TabsAdapter.onPageSelected; selectTab checks the
		// other way.
		pager().setCurrentItem(3);
		idle();
		assertEquals("all", GroupEmailMainActivity.mTabHost.getCurrentTabTag());
		selectTab(0);
		assertEquals(0, pager().getCurrentItem());
		// recreate destroys and rebuilds the activity; the chosen tab comes back, not the start
		// tab from settings.
		controller.recreate();
		assertEquals("chosen", GroupEmailMainActivity.mTabHost.getCurrentTabTag());
	}

	@Test
	public void startTabComesFromSettings() {
		// The start tab preference is the tab index as text; "3" opens the all tab.
		setPref("pref_startTab_key", "3");
		start(true);
		assertEquals("all", GroupEmailMainActivity.mTabHost.getCurrentTabTag());
		assertEquals(3, pager().getCurrentItem());
	}

	@Test
	public void declinedEulaClosesTheScreen() {
		start(false);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eulaIsAskedOnlyUntilAccepted() {
		start(true);
		int shown = ShadowDialog.getShownDialogs().size();
		// A second start in the same test finds the EULA already accepted and shows no new dialog.
		Robolectric.buildActivity(GroupEmailMainActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void deniedContactsWarnAndCloseTheScreen() {
		// open skips the grant, so the screen requests READ_CONTACTS itself.
		open(true);
		assertEquals(android.Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// The permission result is delivered by calling the callback directly.
		activity.onRequestPermissionsResult(0, new String[] { android.Manifest.permission.READ_CONTACTS },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(activity.getString(R.string.no_contacts_warning), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactsGrantedWhenAskedRestartTheScreen() {
		open(true);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		activity.onRequestPermissionsResult(0, new String[] { android.Manifest.permission.READ_CONTACTS },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// A grant starts the main screen again with FLAG_ACTIVITY_CLEAR_TOP set.
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupEmailMainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
