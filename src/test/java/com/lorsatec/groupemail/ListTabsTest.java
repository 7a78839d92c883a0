/*
 * Checks the four list tabs against one fixed set of contacts added before each test. Work and
 * Family are ordinary groups under a com.google account, My Contacts is a system group there, and
 * Exchange sits under another account type. Bob has a primary and a second address, and Alice has
 * the same address twice. Carol is in Family, contact 4 has no name, and only Bob has a photo.
 */
package com.lorsatec.groupemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The list tabs on the contacts stand-in. */
public class ListTabsTest extends AppTestBase {

	private static final String GOOGLE = "com.google";
	/**
	 * Id of the Work group, kept so tests can pass it as the group to show.
	 */
	private long work;

	@Before
	public void addContacts() {
		work = addGroup("Work", "me@gmail.com", GOOGLE, null);
		long family = addGroup("Family", "me@gmail.com", GOOGLE, null);
		addGroup("My Contacts", "me@gmail.com", GOOGLE, "Contacts");
		addGroup("Exchange", "me@corp.example", "com.example.exchange", null);
		addEmail(1, "Bob", "bob@work.example", true);
		addEmail(1, "Bob", "bob@home.example", false);
		addMember(1, "Bob", work);
		addEmail(2, "Alice", "alice@work.example", true);
		addEmail(2, "Alice", "alice@work.example", true);
		addMember(2, "Alice", work);
		addEmail(3, "Carol", "carol@example.com", true);
		addMember(3, "Carol", family);
		addEmail(4, "", "nameless@example.com", true);
		ContentValues photo = new ContentValues();
		photo.put(ContactsContract.Data.CONTACT_ID, 1);
		photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		// a 1x1 PNG
		photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, Base64.decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no view to reuse, so it shows the current state
		// but is not the view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tick(ListView list, int position) {
		// Clicks the checkbox of a freshly built row, then idles so the count text has updated
		// before the caller reads it.
		row(list, position).findViewById(R.id.emailrow_checkbox).performClick();
		idle();
	}

	@Test
	public void groupsTabListsGoogleGroupsByTitleAndOpensTheTappedGroup() {
		start(true);
		// Three rows sorted by title: Family, My Contacts, Work; Exchange, under the other
		// account, is left out.
		ListView groups = listOnTab(1, 3);
		View first = row(groups, 0);
		assertEquals("Family", text(first, R.id.group_name));
		assertEquals("me@gmail.com", text(first, R.id.account_name));
		assertEquals("1", text(first, R.id.group_count));
		assertEquals("My Contacts", text(row(groups, 1), R.id.group_name));
		View workRow = row(groups, 2);
		assertEquals("2", text(workRow, R.id.group_count));
		// Tapping Work switches to the groupdetail tab, which is page 2.
		workRow.performClick();
		idle();
		assertEquals("groupdetail", GroupEmailMainActivity.mTabHost.getCurrentTabTag());
		assertEquals(2, pager().getCurrentItem());
	}

	@Test
	public void systemGroupsSettingOffHidesSystemGroups() {
		setPref("systemGroups", false);
		start(true);
		// With system groups off, My Contacts drops out and two rows remain.
		ListView groups = listOnTab(1, 2);
		assertEquals("Family", text(row(groups, 0), R.id.group_name));
		assertEquals("Work", text(row(groups, 1), R.id.group_name));
	}

	@Test
	public void groupEmailsTabShowsTheTappedGroupsAddressesAndTicksAll() {
		start(true);
		// Before any group is tapped the list is empty and shows the no_group_selected text.
		ListView details = listOnTab(2, 0);
		assertEquals(activity.getString(R.string.no_group_selected), ((TextView) details.getEmptyView()).getText().toString());
		row(listOnTab(1, 3), 2).performClick();
		idle();
		// Work has three rows: Alice once despite her two equal rows, plus Bob's two addresses.
		details = listOnTab(2, 3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_group_detail_layout).getVisibility());
		assertEquals("Work", text(activity.findViewById(R.id.main_group_detail_layout), R.id.main_group__name));
		assertEquals("Alice", text(row(details, 0), R.id.emailrow_name));
		assertEquals("alice@work.example", text(row(details, 0), R.id.emailrow_address));
		assertEquals("Bob", text(row(details, 2), R.id.emailrow_name));

		// Ticking the same row twice toggles it: count 1, then 0.
		tick(details, 1);
		assertEquals("1", countText());
		tick(details, 1);
		assertEquals("0", countText());
		// menu_all toggles too: the first tap ticks all three rows, the second unticks them.
		tapMenu(R.id.menu_all);
		assertEquals("3", countText());
		assertTrue(((CheckBox) row(details, 2).findViewById(R.id.emailrow_checkbox)).isChecked());
		tapMenu(R.id.menu_all);
		assertEquals("0", countText());
		// the list queried its addresses on each load; only the rows on screen stay open
		Cursor shown = ((CursorAdapter) details.getAdapter()).getCursor();
		for (Cursor queried : KeepingContactsProvider.addressCursors) {
			assertTrue(queried == shown || queried.isClosed());
		}
		selectTab(1);
		// Leaving the group emails tab hides the group name header again.
		assertEquals(View.GONE, activity.findViewById(R.id.main_group_detail_layout).getVisibility());
	}

	@Test
	public void primaryOnlySettingKeepsPrimaryAddresses() {
		setPref("isPrimary", true);
		// Set before start so the group emails tab opens on Work without a tap.
		GroupEmailMainActivity.mPassedGroupId = String.valueOf(work);
		start(true);
		ListView details = listOnTab(2, 2);
		assertEquals("bob@work.example", text(row(details, 1), R.id.emailrow_address));
		listOnTab(3, 4);
	}

	@Test
	public void allTabTicksUnticksAndTicksAll() {
		start(true);
		// Five rows from six address rows: Alice's duplicate counts once.
		ListView all = listOnTab(3, 5);
		assertEquals("Alice", text(row(all, 0), R.id.emailrow_name));
		assertEquals("Carol", text(row(all, 4), R.id.emailrow_name));
		assertTrue(menu().findItem(R.id.menu_all).isVisible());
		tick(all, 4);
		assertEquals("1", countText());
		assertTrue(GroupEmailMainActivity.mChosenEmailAddresses.iterator().next().getAddress().equals("carol@example.com"));
		tick(all, 4);
		assertEquals("0", countText());

		// Tick-all gives 4, not 5; unticking rows 0, 2, 3 and 4 afterwards returns the count to 0,
		// so row 1 is the row tick-all leaves out.
		tapMenu(R.id.menu_all);
		assertEquals("4", countText());
		tapMenu(R.id.menu_all);
		assertEquals("0", countText());
		tapMenu(R.id.menu_all);
		for (int i : new int[] { 0, 2, 3, 4 }) {
			tick(all, i);
		}
		assertEquals("0", countText());
		// After a tick-all followed by manual unticks, the next menu_all does not tick again; it
		// only toasts that there is nothing to untick.
		tapMenu(R.id.menu_all);
		assertEquals(activity.getString(R.string.no_chosen_email_addresses_to_untick), ShadowToast.getTextOfLatestToast());

		// A plain item click on row 1 shows a toast naming the position.
		all.performItemClick(row(all, 1), 1, 0);
		assertEquals("onListItemClick() for position=1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allTappedBeforeTheListHasLoadedTicksNothing() {
		setPref("pref_startTab_key", "0");
		start(true);
		// the Group emails and All pages are made on the way to them; their queries are still running
		for (int tab : new int[] { 2, 3 }) {
			GroupEmailMainActivity.mTabHost.setCurrentTab(tab);
			// No idle between switching and tapping, so the loads haven't delivered rows and
			// nothing is ticked.
			menu().performIdentifierAction(R.id.menu_all, 0);
			assertEquals("0", countText());
		}
	}

	@Test
	public void chosenTabListsChosenAddressesAndUnticksThem() {
		start(true);
		ListView all = listOnTab(3, 5);
		tick(all, 4);
		tick(all, 2);
		tick(all, 0);
		// Three ticked addresses show as three checked rows, ordered by name whatever the tick
		// order.
		ListView chosen = listOnTab(0, 3);
		assertEquals("Alice", text(row(chosen, 0), R.id.emailrow_name));
		assertEquals("Carol", text(row(chosen, 2), R.id.emailrow_name));
		assertTrue(((CheckBox) row(chosen, 1).findViewById(R.id.emailrow_checkbox)).isChecked());
		// Unticking on this tab removes the row at once: Carol moves up to row 1 and the count
		// drops to 2.
		tick(chosen, 1);
		assertEquals(2, chosen.getAdapter().getCount());
		assertEquals("Carol", text(row(chosen, 1), R.id.emailrow_name));
		assertEquals("2", countText());
		// On the chosen tab menu_all unticks everything and empties the list; a second tap finds
		// nothing and toasts.
		tapMenu(R.id.menu_all);
		assertEquals(0, chosen.getAdapter().getCount());
		assertEquals("0", countText());
		tapMenu(R.id.menu_all);
		assertEquals(activity.getString(R.string.no_chosen_email_addresses_to_untick), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOpenTheirContactAndShowItsPhoto() {
		start(true);
		ListView all = listOnTab(3, 5);
		View bob = row(all, 2);
		// Both the name and the address open a chooser around ACTION_VIEW on contact 1's URI.
		bob.findViewById(R.id.emailrow_name).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.android.contacts/contacts/1", view.getDataString());
		bob.findViewById(R.id.emailrow_address).performClick();
		assertEquals(view.getData(), ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getData());

		// Bob's photo row gives a bitmap; Carol, without one, falls back to the user drawable.
		assertTrue(((ImageView) bob.findViewById(R.id.emailrow_image)).getDrawable() instanceof BitmapDrawable);
		ImageView carol = row(all, 4).findViewById(R.id.emailrow_image);
		assertEquals(R.drawable.user, shadowOf(carol.getDrawable()).getCreatedFromResId());
	}

	private static ListView ownList(Class<? extends FragmentActivity> screen, int rows) {
		// Built straight from its class, each screen puts its list fragment in
		// android.R.id.content.
		FragmentActivity a = Robolectric.buildActivity(screen).setup().get();
		ListFragment f = (ListFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> f.getListView().getAdapter().getCount() == rows);
		return f.getListView();
	}

	@Test
	public void eachListShowsAsAScreenOfItsOwn() {
		start(true);
		tick(listOnTab(3, 5), 4);
		// The chosen set and the passed group id are static, so the separate screens see Carol
		// ticked and Work as the group.
		GroupEmailMainActivity.mPassedGroupId = String.valueOf(work);
		assertEquals("Family", text(row(ownList(GroupsLoaderCursorSupport.class, 3), 0), R.id.group_name));
		assertEquals("Alice", text(row(ownList(GroupDetailsLoaderCursorSupport.class, 3), 0), R.id.emailrow_name));
		assertEquals("Alice", text(row(ownList(AllEmailsLoaderCursorSupport.class, 5), 0), R.id.emailrow_name));
		assertEquals("Carol", text(row(ownList(ChosenEmailsLoaderSupport.class, 1), 0), R.id.emailrow_name));
		// Opening the other screens leaves the main screen running.
		assertFalse(activity.isFinishing());
	}
}
