/*
 * Drives each main-menu item and checks the screen, toast or intent it produces. Chosen addresses
 * are put straight into the static set. Other apps are faked by registering components with intent
 * filters on Robolectric's package manager, so the menu's lookups find or miss them. Started
 * intents are read back from the activity's shadow, and follow-on screens are built from those
 * intents to check what they show.
 */
package com.lorsatec.groupemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorsatec.groupemail.core.Email;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's menu. */
public class MainMenuTest extends AppTestBase {

	private void choose() {
		// Adds Alice and Bob straight to the chosen set, bypassing the lists.
		GroupEmailMainActivity.mChosenEmailAddresses.add(new Email("Alice", "2", "alice@work.example"));
		GroupEmailMainActivity.mChosenEmailAddresses.add(new Email("Bob", "1", "bob@work.example"));
	}

	/** Installs another app's activity that handles the action on the scheme (and authority). */
	private void install(ComponentName component, String action, String scheme, String authority) {
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// Implicit startActivity only matches filters with the DEFAULT category, so without it the
		// installed component would not be found.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		if (authority != null) {
			filter.addDataAuthority(authority, null);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private void installEmailApp() {
		install(new ComponentName("com.example.mail", "com.example.mail.Compose"), Intent.ACTION_SENDTO, "mailto", null);
	}

	private static String[] sorted(String[] addresses) {
		// Sorts in place so the check does not depend on the order the app wrote the addresses.
		Arrays.sort(addresses);
		return addresses;
	}

	/** The text a screen shows, its layout being a TextView, alone or in a ScrollView. */
	private static String shownText(Activity screen) {
		// The screen's own layout is the content view's first child; a ScrollView is unwrapped one
		// level.
		View shown = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		if (shown instanceof ScrollView) {
			shown = ((ScrollView) shown).getChildAt(0);
		}
		return ((TextView) shown).getText().toString();
	}

	/**
	 * Already in sorted order, to compare with sorted().
	 */
	private static final String[] CHOSEN = { "alice@work.example", "bob@work.example" };

	@Test
	public void sendOpensTheEmailAppWithEveryChosenAddressInTo() {
		installEmailApp();
		start(true);
		tapMenu(R.id.menu_send);
		// With nothing chosen, Send toasts and starts nothing.
		assertEquals(activity.getString(R.string.choose_some_addresses), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		choose();
		tapMenu(R.id.menu_send);
		Intent email = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// A bare mailto: URI, with every chosen address in EXTRA_EMAIL.
		assertEquals("mailto:", email.getDataString());
		assertArrayEquals(CHOSEN, sorted(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}

	@Test
	public void sendWithoutAnEmailAppSaysSo() {
		choose();
		start(true);
		tapMenu(R.id.menu_send);
		// No activity handles the mailto SENDTO intent here, so Send toasts instead of starting
		// one.
		assertEquals(activity.getString(R.string.no_email_client_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void ccAsksCcOrBccAndFillsThatField() {
		installEmailApp();
		start(true);
		int dialogs = ShadowDialog.getShownDialogs().size();
		tapMenu(R.id.menu_cc);
		assertEquals(activity.getString(R.string.choose_some_addresses), ShadowToast.getTextOfLatestToast());
		// The dialog count is unchanged, so no Cc/Bcc dialog opened for an empty set.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		choose();
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			tapMenu(R.id.menu_cc);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.alert_cc_or_bcc_title), shadowOf(dialog).getTitle().toString());
			dialog.getButton(button).performClick();
			idle();
			Intent email = shadowOf(activity).getNextStartedActivity();
			// Positive puts the addresses in Cc, negative in Bcc; the To field is never filled.
			String field = button == DialogInterface.BUTTON_POSITIVE ? Intent.EXTRA_CC : Intent.EXTRA_BCC;
			assertArrayEquals(CHOSEN, sorted(email.getStringArrayExtra(field)));
			assertFalse(email.hasExtra(Intent.EXTRA_EMAIL));
		}
	}

	@Test
	public void manageGroupsOpensThePaidThenTheFreeGroupManagerElseTheGetScreen() {
		// With activity checking on, starting an intent that no installed activity resolves
		// throws, so each step only passes if the app picks an installed target.
		shadowOf(app).checkActivities(true);
		start(true);
		ComponentName paid = new ComponentName("com.lorsatec.groupmanagerpay", "com.lorsatec.groupmanagerpay.GroupManager");
		ComponentName free = new ComponentName("com.lorsatec.groupmanager", "com.lorsatec.groupmanager.GroupManager");

		tapMenu(R.id.menu_manage_groups);
		// With nothing installed, the app's own GetGroupManagerView opens and shows the
		// get_group_manager text.
		Intent get = shadowOf(activity).getNextStartedActivity();
		assertEquals(GetGroupManagerView.class.getName(), get.getComponent().getClassName());
		Activity getScreen = Robolectric.buildActivity(GetGroupManagerView.class, get).setup().get();
		assertEquals(activity.getString(R.string.get_group_manager), shownText(getScreen));

		install(free, Intent.ACTION_VIEW, "content", ContactsContract.AUTHORITY);
		// With the free manager installed, it is opened with ACTION_VIEW.
		tapMenu(R.id.menu_manage_groups);
		Intent freeIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(free, freeIntent.getComponent());
		assertEquals(Intent.ACTION_VIEW, freeIntent.getAction());

		install(paid, Intent.ACTION_VIEW, "content", ContactsContract.AUTHORITY);
		// With both installed, the paid one wins.
		tapMenu(R.id.menu_manage_groups);
		assertEquals(paid, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void settingsStoreWhatTheAppReads() {
		start(true);
		tapMenu(R.id.menu_settings);
		Preferences settings = Robolectric.buildActivity(Preferences.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		CheckBoxPreference systemGroups = (CheckBoxPreference) settings.findPreference("systemGroups");
		CheckBoxPreference primary = (CheckBoxPreference) settings.findPreference("isPrimary");
		ListPreference startTab = (ListPreference) settings.findPreference("pref_startTab_key");
		// Defaults: system groups on, primary only off, start tab 1.
		assertTrue(systemGroups.isChecked());
		assertFalse(primary.isChecked());
		assertEquals("1", startTab.getValue());
		systemGroups.setChecked(false);
		primary.setChecked(true);
		startTab.setValue("3");
		assertFalse(Preferences.isSystemGroups(app));
		assertTrue(Preferences.isPrimaryOnly(app));
		// The start tab is stored as text and read back as an int, so "3" gives 3.
		assertEquals(3, Preferences.getPreferredStartTab(app));
	}

	@Test
	public void helpShowsTheHelpText() {
		start(true);
		tapMenu(R.id.menu_help);
		Intent help = shadowOf(activity).getNextStartedActivity();
		Activity helpScreen = Robolectric.buildActivity(HelpView.class, help).setup().get();
		// HelpView's layout is a TextView, alone or in a ScrollView, showing help_text.
		assertEquals(activity.getString(R.string.help_text), shownText(helpScreen));
	}

	@Test
	public void feedbackSendsToTheFeedbackAddressWithOsModelAndVersion() {
		start(true);
		tapMenu(R.id.menu_feedback);
		Activity feedback = Robolectric.buildActivity(FeedbackView.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// FeedbackView starts its chooser as it is built and then finishes itself.
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { feedback.getString(R.string.feedback_address) }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject appends the OS release, device model and app version in square brackets.
		assertEquals(feedback.getString(R.string.feedbackSubject) + " [[OS=" + Build.VERSION.RELEASE + "],[Model=" + Build.MODEL
				+ "],[Version=1.0]]", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(feedback.isFinishing());
	}
}
