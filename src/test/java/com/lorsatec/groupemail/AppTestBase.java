/*
 * Base for the app's Robolectric tests. Before each test it registers KeepingContactsProvider for
 * the contacts authority and clears the static state that the main activity and the list fragments
 * keep. Subclasses seed contacts with addGroup, addEmail and addMember, set preferences with
 * setPref, then call start or open. They drive the screen through selectTab, listOnTab and
 * tapMenu. Loader results arrive off the main thread, so waitFor polls while idle runs queued
 * main-looper work.
 */
package com.lorsatec.groupemail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContactsProvider;

/** Starts the main screen as a user does, on the contacts stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	/**
	 * Set by open; controller drives the lifecycle and activity is the screen it built.
	 */
	protected ActivityController<GroupEmailMainActivity> controller;
	protected GroupEmailMainActivity activity;

	/**
	 * The main activity's fields are static and outlive one test in the same JVM. So the chosen
	 * addresses, the passed group, the adapter and both fragments' mClear flags are reset here
	 * before the next activity reads them.
	 */
	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(KeepingContactsProvider.class, ContactsContract.AUTHORITY);
		KeepingContactsProvider.addressCursors.clear();
		GroupEmailMainActivity.mChosenEmailAddresses.clear();
		GroupEmailMainActivity.mPassedGroupId = null;
		GroupEmailMainActivity.mPassedGroupName = null;
		GroupEmailMainActivity.mTabsAdapter = null;
		GroupDetailsLoaderCursorSupport.GroupDetailsCursorLoaderListFragment.mClear = false;
		AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.mClear = false;
	}

	/** The contacts stand-in, keeping the cursors of the group emails' address query. */
	public static class KeepingContactsProvider extends ContactsProvider {
		/**
		 * Static so tests can read it without the provider instance; resetApp empties it before
		 * each test.
		 */
		static final List<Cursor> addressCursors = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
			// The IN-list selection is how this query is told apart; every other query is returned
			// without being kept.
			if (selection != null && selection.contains(" IN (")) {
				addressCursors.add(cursor);
			}
			return cursor;
		}
	}

	/**
	 * Anything not Boolean is cast to String, so an Integer fails with ClassCastException; commit
	 * writes synchronously, so the value is stored before the activity reads it.
	 */
	protected void setPref(String key, Object value) {
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
		}
	}

	/** Starts the main screen with contacts allowed, answering the EULA. */
	protected GroupEmailMainActivity start(boolean acceptEula) {
		// Granted before the activity exists; open alone leaves READ_CONTACTS ungranted, so the
		// screen asks for it.
		shadowOf(app).grantPermissions(permission.READ_CONTACTS);
		return open(acceptEula);
	}

	/** Starts the main screen, answering the EULA. */
	protected GroupEmailMainActivity open(boolean acceptEula) {
		controller = Robolectric.buildActivity(GroupEmailMainActivity.class).setup();
		activity = controller.get();
		// Takes the newest dialog as the EULA; each test starts with empty preferences, so the
		// first start always shows it.
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		eula.getButton(acceptEula ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return activity;
	}

	protected static void idle() {
		// Runs every task already queued on the paused main looper, including ones those tasks
		// post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (loaders load on a background thread). */
	protected static void waitFor(BooleanSupplier condition) {
		// Up to 200 rounds of idle plus a 10 ms sleep, about two seconds, before the final check
		// decides.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	protected void selectTab(int tab) {
		GroupEmailMainActivity.mTabHost.setCurrentTab(tab);
		// Robolectric draws no frames, so the pager's scroll to that page is ended here as drawing would
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		pager().computeScroll();
		pager().computeScroll();
		idle();
	}

	protected ViewPager pager() {
		return GroupEmailMainActivity.mViewPager;
	}

	protected Menu menu() {
		return GroupEmailMainActivity.mMenu;
	}

	protected void tapMenu(int id) {
		menu().performIdentifierAction(id, 0);
		idle();
	}

	protected String countText() {
		return GroupEmailMainActivity.mCountTextView.getText().toString();
	}

	/** The ListView of the fragment on the given tab, once it shows the given number of rows. */
	protected ListView listOnTab(int tab, int rows) {
		selectTab(tab);
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so tab 2's
		// fragment is found under the suffix :2.
		android.support.v4.app.ListFragment f = (android.support.v4.app.ListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		// A wrong row count shows up as a timeout, not as an assertion on the count.
		waitFor(() -> f.getListView().getAdapter().getCount() == rows);
		return f.getListView();
	}

	protected long addGroup(String title, String account, String type, String systemId) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Groups.TITLE, title);
		v.put(ContactsContract.Groups.ACCOUNT_NAME, account);
		v.put(ContactsContract.Groups.ACCOUNT_TYPE, type);
		v.put(ContactsContract.Groups.SYSTEM_ID, systemId);
		// The new id is the inserted URI's last segment, e.g. a URI ending in /groups/5 gives 5.
		return Long.parseLong(app.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, v).getLastPathSegment());
	}

	protected void addData(long contactId, String name, String mimetype, String data1, boolean primary) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.CONTACT_ID, contactId);
		v.put(ContactsContract.Data.DISPLAY_NAME, name);
		v.put(ContactsContract.Data.MIMETYPE, mimetype);
		v.put(ContactsContract.Data.DATA1, data1);
		// IS_PRIMARY goes in as 1 or 0; DATA1 holds the address for email rows.
		v.put(ContactsContract.Data.IS_PRIMARY, primary ? 1 : 0);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
	}

	protected void addEmail(long contactId, String name, String address, boolean primary) {
		addData(contactId, name, CommonDataKinds.Email.CONTENT_ITEM_TYPE, address, primary);
	}

	protected void addMember(long contactId, String name, long groupId) {
		// The membership row stores the group id as text in DATA1 and is never marked primary.
		addData(contactId, name, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId), false);
	}
}
