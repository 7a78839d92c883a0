package com.lorsatec.groupemail;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorsatec.groupemail.core.Constants;
import com.lorsatec.groupemail.core.TabHelper;
import com.lorsatec.utils.MyLog;

/**
 * Displays the group list.
 * Clicking on any of them switches to the group details tab, which shows email addresses.
 * 
 */
public class GroupsLoaderCursorSupport extends FragmentActivity {

	protected static final String GROUP_ID = "groupId";
	protected static final String GROUP_NAME = "groupName";

	private static final String TAG = "GroupsLoaderCursorSupport";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Check to see if we have a frame in which to embed the fragment
		if (fragmentManager.findFragmentById(android.R.id.content) == null) {
			GroupsLoaderCursorListFragment list = new GroupsLoaderCursorListFragment();
			fragmentManager.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	public static class GroupsLoaderCursorListFragment extends ListFragment implements
			LoaderManager.LoaderCallbacks<Cursor> {

		private static final String TAG = "GroupsLoaderCursorListFragment";

		public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

		SimpleCursorAdapter mAdapter;

		String mCurFilter;

		/**
		 * Column order matters: the click handler reads TITLE at index 0 and _ID at index 4.
		 */
		private static final String[] mColumnsGroups = { Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT, Groups._ID, Groups.SYSTEM_ID, Groups.GROUP_VISIBLE };

		/** Contacts URI */
		static final Uri mGroupsUri = Groups.CONTENT_URI;

		static final Uri mGroupsSummaryUri = Groups.CONTENT_SUMMARY_URI;

		@Override
		public void onPause() {
			MyLog.writeLog(TAG, "onPause() entered");
			super.onPause();
		}

		@Override
		public void onResume() {
			MyLog.writeLog(TAG, "onResume() entered");
			MyLog.writeLog(TAG, "onResume() decided we need to refresh the list");
			// Restarting rather than reusing the loader re-runs the query. A changed system groups
			// setting or edited groups then show on return.
			getLoaderManager().restartLoader(GroupEmailMainActivity.GROUPS_LOADER_ID, null, this);
			super.onResume();
		}

		/**
		 * Create the group list.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			MyLog.writeLog(TAG, "onActivityCreated() entered");

			setEmptyText(getString(R.string.no_groups));

			// We have a menu item to show in action bar.
			setHasOptionsMenu(true);
			// Create an empty adapter we will use to display the group details
			mAdapter = new GroupsSimpleCursorAdapter(
					getActivity(), R.layout.group_row, null,
					new String[] { Groups.TITLE, Groups.ACCOUNT_NAME, Groups.SUMMARY_COUNT }, new int[] {
							R.id.group_name, R.id.account_name, R.id.group_count },
					0);

			setListAdapter(mAdapter);

			// Start out with a progress indicator.
			setListShown(false);

			ListView lv = getListView();
			lv.setFastScrollEnabled(true);

			// Prepare the loader. Either re-connect with an existing one,
			// or start a new one.
			getLoaderManager().initLoader(GroupEmailMainActivity.GROUPS_LOADER_ID, null, this);
		}

		/**
		 * Called once the user clicks on one of the lines in the view. We then switch to the
		 * group details tab.
		 */
		private void callGroupDetailsTab(String _id, String name) {
			MyLog.writeLog(TAG, " callGroupDetailsTab() calling tab with groupId=" + _id + ", name=" + name);

			// Both static fields are set before the tab switch so they already hold this group
			// when the details tab opens.
			GroupEmailMainActivity.mPassedGroupId = _id;
			GroupEmailMainActivity.mPassedGroupName = name;

			GroupEmailMainActivity.mTabHost.setCurrentTab(GroupEmailMainActivity.GROUP_DETAIL_TAB);
		}

		@Override
		public Loader<Cursor> onCreateLoader(
				int id, Bundle args) {
			MyLog.writeLog(TAG, "onCreateLoader() entered");

			String selection = null;

			if (Constants.areDoingOnlyGoogle()) {
				// only interested in Google groups
				selection = "(" + Groups.ACCOUNT_TYPE + " = \"" + GOOGLE_ACCOUNT_TYPE + "\")";
			}

			// If user only wants non-system groups then this is done here
			boolean isSystemGroups = Preferences.isSystemGroups(getActivity());
			if (!isSystemGroups) {
				if (selection != null) {
					// not null so need to prepend with " AND "
					selection = selection + " AND ";
				} else {
					// Not Google only: the selection is just (system_id IS NULL ). With both
					// options off it stays null and every group is returned.
					selection = "";
				}
				selection = selection + "(" + Groups.SYSTEM_ID + " IS NULL )";
			}

			MyLog.writeLog(TAG, "onCreateLoader() selection=" + selection);

			// TODO add option of whether the user wants Google or all account types
			return new CursorLoader(
					getActivity(), mGroupsSummaryUri,
					mColumnsGroups, selection, null, Groups.TITLE + " COLLATE LOCALIZED ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader,
				Cursor data) {
			MyLog.writeLog(TAG, "onLoadFinished() entered");

			// Swap the new cursor in
			mAdapter.swapCursor(data);

			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		private void setTestGroups() {

			String[] columns = new String[] { Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.SUMMARY_COUNT, Groups._ID, Groups.SYSTEM_ID, Groups.GROUP_VISIBLE };

			MatrixCursor cursor = new MatrixCursor(columns);

			cursor.addRow(new Object[] { "Buddies", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "Hotels", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "Pubs", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "Shops", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "Starred in Android", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "System Group: Coworkers", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "System Group: Family", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "System Group: Friends", "testaccount@example.com", "three", "4", "5", "6", "7" });
			cursor.addRow(new Object[] { "System Group: My Contacts", "testaccount@example.com", "three", "4", "5", "6", "7" });

			mAdapter.swapCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			MyLog.writeLog(TAG, "onLoaderReset() entered");
			// This is called when the last Cursor provided to onLoadFinished()
			// above is about to be closed. We need to make sure we are no
			// longer using it.
			mAdapter.swapCursor(null);
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			MyLog.writeLog(TAG, "onPrepareOptionsMenu() entered");
			super.onPrepareOptionsMenu(menu);
			// The "all" menu item does not apply on the groups tab, so it is hidden here.
			TabHelper.getAllMenuItem().setVisible(false);
		}

		public class GroupsSimpleCursorAdapter extends SimpleCursorAdapter {
			private static final String TAG = "GroupsSimpleCursorAdapter";

			public GroupsSimpleCursorAdapter(
					Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
				super(context, layout, c, from, to, flags);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Reuses the recycled row when given, inflating group_row only for new rows.
				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.group_row, null);
				}

				// Returning true consumes long clicks so no other long click handling runs for
				// rows.
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// consume long clicks
						return true;
					}
				});

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ListView lv = getListView();
						SimpleCursorAdapter adapter = (SimpleCursorAdapter) lv.getAdapter();
						Cursor c = adapter.getCursor();
						// position is captured per row, so the cursor is moved to this row before
						// reading title and id.
						c.moveToPosition(position);
						String title = c.getString(0);
						String _id = c.getString(4);

						// Callback the main activity
						callGroupDetailsTab(_id, title);
					}
				});

				// super.getView binds TITLE, ACCOUNT_NAME and SUMMARY_COUNT into the row.
				return super.getView(position, view, parent);
			}
		}
	}
}
