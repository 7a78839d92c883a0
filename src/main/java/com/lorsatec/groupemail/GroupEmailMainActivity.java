/*
 * Hosts a tabbed pager of four contact lists (chosen emails, groups, group details and all
 * emails), together with the toolbar menu, ads and the contacts permission check. Much of its
 * state lives in static fields, so the list fragments can reach the tab host, the shared
 * chosen-address set and the selected group. Because that set is static, it also survives screen
 * rotation. onCreate must run first, since it sets mActivity, which the permission check uses.
 * Tabs are built only when READ_CONTACTS is granted; otherwise the permission result either
 * relaunches the app or closes it.
 */
package com.lorsatec.groupemail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorsatec.groupemail.core.Constants;
import com.lorsatec.groupemail.core.Email;
import com.lorsatec.groupemail.core.Helper;
import com.lorsatec.groupemail.core.TabsAdapter;
import com.lorsatec.utils.CustomExceptionHandler;
import com.lorsatec.utils.MyLog;
import com.lorsatec.utils.SimpleEula;
import com.lorsatec.utils.ads.GooglePlayServicesAds;

import java.util.HashSet;

public class GroupEmailMainActivity extends FragmentActivity {

	private static final String TAG = "GroupEmailMainActivity";

	// Tab IDs
	private static final String CHOSEN_TAB_ID = "chosen";

	/**
	 * Tags given to each tab in addTabs; the current tag is saved in onSaveInstanceState and
	 * restored in onCreate.
	 */
	private static final String GROUPS_TAB_ID = "groups";

	private static final String ALL_TAB_ID = "all";

	public static final String GROUP_DETAILS_TAB_ID = "groupdetail";

	// Tab Indexes
	protected static final int CHOSEN_TAB = 0;

	protected static final int GROUPS_TAB = 1;

	/**
	 * Indexes follow the order in which addTabs adds the tabs: chosen 0, groups 1, group details
	 * 2, all 3. That is why ALL_TAB is 3 while GROUP_DETAIL_TAB is 2.
	 */
	protected static final int ALL_TAB = 3;

	public static final int GROUP_DETAIL_TAB = 2;

	// Loader IDs
	protected static final int GROUPS_LOADER_ID = 1;

	/**
	 * Each list gets its own loader ID so that LoaderManager keeps their loaders apart; for
	 * example, the groups fragment inits and restarts GROUPS_LOADER_ID.
	 */
	protected static final int GROUP_DETAILS_LOADER_ID = 2;

	protected static final int ALL_EMAILS_LOADER_ID = 3;

	// HashSet ensures uniqueness of the email addresses
	// Static because we want values to persist between Configuration changes e.g. screen rotation
	protected static HashSet<Email> mChosenEmailAddresses = new HashSet<Email>();

	/**
	 * Set in onCreate before areContactsAllowed runs, because that method and
	 * onRequestPermissionsResult call permission methods through this reference.
	 */
	protected static GroupEmailMainActivity mActivity;

	// Selected group which has been passed between activities
	protected static String mPassedGroupId = null;

	/**
	 * The groups fragment fills the id and name on a row click, just before it switches the tab
	 * host to GROUP_DETAIL_TAB.
	 */
	public static String mPassedGroupName = null;

	/**
	 * Stays null when the contacts permission was not granted in onCreate, and addTabs then adds
	 * no tabs.
	 */
	protected static TabsAdapter mTabsAdapter = null;

	/**
	 * Static so that fragments can change the current tab directly with setCurrentTab.
	 */
	protected static TabHost mTabHost;

	protected static ViewPager mViewPager;

	// Buttons need changing according to tab
	public static Menu mMenu;

	/**
	 * These four views are looked up again by setUpExtraViews on every onCreateView call, so each
	 * holds whatever findViewById returned on the latest call.
	 */
	public static LinearLayout mGroupDetailNameLayout;

	protected static LinearLayout mCountLayout;

	/**
	 * updateCount writes the size of the chosen set into this view.
	 */
	protected static TextView mCountTextView;

	protected static TextView mGroupDetailName;

	/**
	 * Found in setUpAds at the end of onCreate, then passed to GooglePlayServicesAds on pause,
	 * resume and destroy.
	 */
	private AdView adView;

	/**
	 * setTextSize(float) reads this value as scaled pixels (sp).
	 */
	private static final float TAB_TEXT_SIZE = 13;
	/**
	 * Passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int READ_CONTACT_REQUEST_CODE = 0;

	/**
	 * Looks up the extra views before each view is created.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// onCreateView runs once for every view inflated, so the lookups repeat; any call made
		// after the main layout is in the window finds the views.
		setUpExtraViews();
		return super.onCreateView(name, context, attrs);
	}

	private void setUpAds() {
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = Constants.getAdRequest();
		GooglePlayServicesAds.setUpAds(adView, adRequest);
	}

	private void setUpActionBarDisplayOptions() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (toolbar != null) {
			setActionBar(toolbar);
		}
		// When the layout has no toolbar, this relies on the theme's own action bar, because
		// getActionBar returns null if there is none.
		getActionBar().setDisplayShowTitleEnabled(true);
	}

	/**
	 * Make the menu button actually show a menu!
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu XML resource.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.toolbar_menu, menu);
		// Kept statically so that other code can change menu items; it is null until the system
		// first builds the options menu.
		mMenu = menu;
		return true;
	}

	/**
	 * Menu item selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; unknown ids are left to the superclass.
		boolean result = true;

		switch (item.getItemId()) {

			case R.id.menu_manage_groups:
				// mActivity is this same instance, set in onCreate.
				callGroupManager(mActivity);
				break;

			case R.id.menu_settings:
				// Each started screen gets its own request code.
				Intent settingsIntent = new Intent(this, Preferences.class);
				startActivityForResult(settingsIntent, Constants.ACTIVITY_SETTINGS);
				break;

			case R.id.menu_help:
				Intent intent = new Intent(this, HelpView.class);
				startActivityForResult(intent, Constants.ACTIVITY_HELP);
				break;

			case R.id.menu_send:
				EmailHelper.sendEmail(EmailHelper.EMAIL_OPEN, this);
				break;

			case R.id.menu_cc:
				EmailHelper.sendCCOrBCC(this, this.getSupportFragmentManager());
				break;

			case R.id.menu_feedback:
				Intent myIntent = new Intent(this, FeedbackView.class);
				startActivityForResult(myIntent, Constants.ACTIVITY_FEEDBACK);
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Call the GroupManager by opening one of the Contacts sub activities
	 */
	@SuppressWarnings("deprecation")
	private void callGroupManager(Context context) {
		String methodName = "callGroupManager()";

		Uri uri = ContactsContract.Groups.CONTENT_URI;
		String packageName = "com.lorsatec.groupmanagerpay";

		// The same intent is reused; setClassName only replaces the explicit component, so the
		// VIEW action and the Groups URI carry over to the second attempt.
		Intent myIntent = new Intent("android.intent.action.VIEW", uri);

		// first try the Pay version
		try {
			myIntent.setClassName(packageName, "com.lorsatec.groupmanagerpay.GroupManager");
			// startActivity throws ActivityNotFoundException when no activity matches the explicit
			// component, and that exception is what moves on to the next fallback.
			startActivity(myIntent);
		} catch (ActivityNotFoundException e1) {
			MyLog.writeLog(TAG, methodName + " couldn't find the Pay version so trying the free ");
			// next try the free version
			try {
				myIntent.setClassName("com.lorsatec.groupmanager", "com.lorsatec.groupmanager.GroupManager");
				startActivity(myIntent);
			} catch (ActivityNotFoundException e2) {
				MyLog.writeLog(TAG, methodName + " couldn't find any GroupManager");
				// didn't find either version
				Intent intent = new Intent(context, GetGroupManagerView.class);
				// Neither package has the activity, so the app's own screen for getting the group
				// manager opens instead.
				startActivityForResult(intent, Constants.ACTIVITY_GETGROUPMANAGER);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.writeLog(TAG, "onCreateView() entered");

		// Installed first, so any exception that a thread without its own handler does not catch
		// later goes to CustomExceptionHandler.
		setDefaultUncaughtExceptionHandler();

		mActivity = this;

		// Handle terms etc
		SimpleEula eula = new SimpleEula(this, this.getString(R.string.updates), this.getString(R.string.eula));
		// The terms are shown before the permission check and the layout are set up.
		eula.show();

		// Check we can read the contacts (relevant for Android 6+ with runtime permissions being requested)
		boolean areContactsAllowed = areContactsAllowed();

		// The layout is set whether or not contacts are allowed, so the pager and the tab host are
		// always found.
		setContentView(R.layout.main);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		// Without the permission, no adapter or tabs are made here; after a grant,
		// onRequestPermissionsResult relaunches the app so they can be built.
		if (areContactsAllowed) {
			mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

			// A TabHost found with findViewById needs setup() before any tabs are added.
			mTabHost.setup();

			addTabs();
		}

		// Sets any previously selected tab as being the current one.
		if (savedInstanceState != null) {
			// Restores the tag saved under "tab", for example "groups".
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		} else {
			int preferredTab = Preferences.getPreferredStartTab(getApplicationContext());
			// With the default stored value "1", this selects index 1, the groups tab.
			mTabHost.setCurrentTab(preferredTab);
		}

		// The set is rebuilt only if it was null, so chosen addresses from earlier instances are
		// kept.
		if (mChosenEmailAddresses == null) {
			mChosenEmailAddresses = new HashSet<Email>();
		}

		setUpActionBarDisplayOptions();

		// Runs after setContentView so that R.id.adView can be found.
		setUpAds();

	}

	/**
	 * Add the views associated with each tab.
	 */
	private void addTabs() {
		// Null when permission was missing, in which case only the text shrinking below runs.
		if (mTabsAdapter != null) {
			mTabsAdapter.addTab(mTabHost.newTabSpec(CHOSEN_TAB_ID).setIndicator(getString(R.string.tab_name_chosen)), ChosenEmailsLoaderSupport.ChosenEmailsArrayListFragment.class, null);
			mTabsAdapter.addTab(mTabHost.newTabSpec(GROUPS_TAB_ID).setIndicator(getString(R.string.tab_name_groups)), GroupsLoaderCursorSupport.GroupsLoaderCursorListFragment.class, null);

			mTabsAdapter.addTab(mTabHost.newTabSpec(GROUP_DETAILS_TAB_ID).setIndicator(getString(R.string.tab_group_emails)), GroupDetailsLoaderCursorSupport.GroupDetailsCursorLoaderListFragment.class, null);

			mTabsAdapter.addTab(mTabHost.newTabSpec(ALL_TAB_ID).setIndicator(getString(R.string.tab_name_all)), AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.class, null);
		}

		TabWidget tw = mTabHost.getTabWidget();

		// Shrink the text of the tab titles
		if (tw != null) {
			for (int i = 0; i < tw.getChildCount(); i++) {
				// The default tab indicator holds its label in android.R.id.title; indicators
				// without one are skipped by the null check.
				TextView tv = (TextView) tw.getChildTabViewAt(i).findViewById(android.R.id.title);
				if (tv != null) {
					tv.setTextSize(TAB_TEXT_SIZE);
				}
			}
		}
	}

	/**
	 * Looks up the count and group name views shown at the top of the tabs.
	 */
	private void setUpExtraViews() {
		mCountLayout = (LinearLayout) findViewById(R.id.main_count_layout);
		mCountTextView = (TextView) findViewById(R.id.main_count);

		mGroupDetailNameLayout = (LinearLayout) findViewById(R.id.main_group_detail_layout);
		mGroupDetailName = (TextView) findViewById(R.id.main_group__name);
	}

	/**
	 * Save the current tab
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tag stored here is read back in onCreate through setCurrentTabByTag.
		super.onSaveInstanceState(outState);
		MyLog.writeLog(TAG, "onCreateView() entered");
		// save state
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	protected void onDestroy() {
		String methodName = "onDestroy()";
		MyLog.writeLog(TAG, methodName + " entered");

		// The ad view is released before the activity is torn down.
		GooglePlayServicesAds.destroyAds(adView);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		String methodName = "onPause()";
		Helper.writeLog(TAG, methodName + " entered");
		// Ads pause before super.onPause, and onResume resumes them only after super.onResume, so
		// the two calls mirror each other.
		GooglePlayServicesAds.pauseAds(adView);
		super.onPause();
	}

	@Override
	protected void onResume() {
		String methodName = "onResume()";
		super.onResume();
		Helper.writeLog(TAG, methodName + " entered");
		GooglePlayServicesAds.resumeAds(adView);
	}

	/**
	 * Currently does nothing for any tab.
	 */
	protected static void showOrHideCount(int tabIndex) {
	}

	public static void updateCount() {
		// For example, three chosen addresses show "3"; mCountTextView must already have been
		// found by setUpExtraViews, or this call dereferences null.
		String count = Integer.valueOf(mChosenEmailAddresses.size()).toString();
		mCountTextView.setText(count);
	}

	private void setDefaultUncaughtExceptionHandler() {
		String methodName = "setDefaultUncaughtExceptionHandler()";

		// Any Throwable raised while installing the handler is logged, so onCreate goes on.
		try {
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		} catch (Throwable t) {
			Helper.writeErrorLog(TAG, methodName + " caught " + t.toString(), t);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean areContactsAllowed() {
		// Below Android 6 (API 23), permissions come with the install, so the method returns true.
		// From API 23, it returns false and starts the runtime request when READ_CONTACTS is
		// missing, and the answer arrives in onRequestPermissionsResult.
		boolean areContactsAllowed = true;

		// Are contacts allowed?
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
			int hasPermission = mActivity.checkSelfPermission(android.Manifest.permission.READ_CONTACTS);
			if (hasPermission != PackageManager.PERMISSION_GRANTED) {
				// need to ask
				mActivity.requestPermissions(new String[] { android.Manifest.permission.READ_CONTACTS }, READ_CONTACT_REQUEST_CODE);
				areContactsAllowed = false;
			}
		}
		return areContactsAllowed;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the contacts request code is handled; any other code is ignored.
		switch (requestCode) {
			case READ_CONTACT_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Restart the app so the tabs are set up with the granted permission
					addTabs();
					MyLog.writeLog(TAG, "onRequestPermissionsResult() permissions granted - restarting");
					Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
					// CLEAR_TOP closes the activities above the launched one in its task.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					// permission denied, exit the app
					Toast.makeText(mActivity, mActivity.getString(R.string.no_contacts_warning), Toast.LENGTH_LONG).show();
					// A denial or a cancelled request with empty results shows the warning and
					// ends the activity.
					mActivity.finish();
				}
				break;
			}
		}
	}
}
