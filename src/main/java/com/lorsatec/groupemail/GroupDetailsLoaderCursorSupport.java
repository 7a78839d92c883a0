/*
 * Shows the email addresses of the contacts in one contact group as a list whose rows can be
 * ticked for sending. The host activity adds the list fragment to its content view once. The
 * fragment reads the group id and name from static fields of GroupEmailMainActivity and writes
 * ticks into that activity's static chosen-address set. Loading has two steps: a CursorLoader
 * finds the group's member rows, then onLoadFinished queries the email rows of those contact ids,
 * removes duplicates and hands the result to the adapter. The static fields mClear, mSavedGroupId
 * and mAdapter outlive each fragment instance and drive the tick-all/clear-all menu toggle.
 */
package com.lorsatec.groupemail;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.lorsatec.groupemail.core.Email;
import com.lorsatec.groupemail.core.TabHelper;
import com.lorsatec.utils.MyLog;

import java.util.ArrayList;

/** 
 * Hosts the list fragment that shows the email addresses of the selected group.
 */
public class GroupDetailsLoaderCursorSupport extends FragmentActivity {
	@SuppressWarnings("unused")
	  private static final String TAG = "GroupDetailsLoaderCursorSupport";

	  @Override
	  protected void onCreate(Bundle savedState) {    
	    super.onCreate(savedState);

	    MyLog.writeLog(TAG, "onCreate() entered");
	    // The id taken from saved state is only logged; the fragment reads the group id from
	    // GroupEmailMainActivity instead.
	    String groupId = savedState != null ? savedState.getString("groupId") : null;
	    MyLog.writeLog(TAG, "onCreateLoader() groupId=" + groupId);

	    FragmentManager fragmentMgr = getSupportFragmentManager();
	    
	    // After a configuration change the fragment manager restores the fragment already in
	    // android.R.id.content, so a new one is added only when none is there.
	    if (fragmentMgr.findFragmentById(android.R.id.content) == null) {
	      // Here, I have to instantiate a new one.
	      GroupDetailsCursorLoaderListFragment detailsFragment = new GroupDetailsCursorLoaderListFragment();
	      fragmentMgr.beginTransaction().add(android.R.id.content,detailsFragment).commit();
	    }
	  }
	  
	  
  /**
   * List fragment that is also its own loader callback, so loading and list display share the
   * adapter held in mAdapter.
   */
  public static class GroupDetailsCursorLoaderListFragment extends ListFragment
      implements LoaderManager.LoaderCallbacks<Cursor> {

	  private static final String TAG = "GroupDetailsCursorLoaderListFragment";

	  /**
	   * True when the next menu_all press should clear every row rather than tick it;
	   * clearOrTickAll flips it, and onPrepareOptionsMenu resets it to false when nothing is
	   * ticked.
	   */
	  protected static boolean mClear = false;
	  public static GroupDetailsCursorLoaderListFragment mGroupDetailsCursorLoaderListFragment;
	  
	  /**
	   * Last real group id shown; it starts as "" so the first id seen counts as changed, and "-1"
	   * is never stored here.
	   */
	  private static String mSavedGroupId = "";
	  
	  protected static String mSavedGroupName = "";
	  
	  /**
	   * Static, so it is shared across fragment instances and replaced in each onActivityCreated.
	   */
	  private static EmailsSimpleCursorAdapter mAdapter;
	  
	  static final Uri mGroupsSummaryUri = ContactsContract.Groups.CONTENT_SUMMARY_URI;
	  
	  /**
	   * The column order must match CONTACT_ID_POSITION, which reads index 3 of the member-row
	   * cursor.
	   */
	  private static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
		  ContactsContract.Data._ID,
          ContactsContract.Data.DISPLAY_NAME,
          ContactsContract.CommonDataKinds.Email.DATA,
          ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
	  };  
	  
	  /**
	   * The column order must match the PROJECTION_*_COLUMN indexes, and the deduplicated
	   * MatrixCursor uses these same columns so the adapter's column names still resolve.
	   */
	  private static final String[] CONTACTS_DATA_PROJECTION = new String[] {
		  ContactsContract.Data._ID,
          ContactsContract.Data.DISPLAY_NAME,
          ContactsContract.CommonDataKinds.Email.DATA,
          ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
	  };  
	  
	  public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	  
	  private static final int CONTACT_ID_POSITION = 3;
	  	  
	  static final String CONTACTS_DISPLAY_NAME  = ContactsContract.Data.DISPLAY_NAME;

	  static final String EMAIL_ADDRESS = ContactsContract.CommonDataKinds.Email.DATA;
    
	private final int PROJECTION_ID_COLUMN = 0;
	private final int PROJECTION_NAME_COLUMN = 1;
	private final int PROJECTION_ADDRESS_COLUMN = 2;
	private final int PROJECTION_DATA_CONTACT_ID_COLUMN = 3;

	  
	/**
	 * Returns "-1" when no group was passed; setupGroupDetails treats that as "no group selected",
	 * and onCreateLoader binds it as the selection argument unchanged.
	 */
	private String getGroupIdArgument() {
		/* the group id is handed over through a static field of the main activity */
		String savedGroupId = GroupEmailMainActivity.mPassedGroupId;
		if (savedGroupId == null) {
			savedGroupId = "-1";
		}
		return savedGroupId;
	}
	
	public static String getGroupNameArgument() {
		/* the group name is handed over through a static field of the main activity */
		String savedGroupName = GroupEmailMainActivity.mPassedGroupName;
		if (savedGroupName == null) {
			savedGroupName = "";
		}
		return savedGroupName;
	}
	
	/**
	 * A null or empty name leaves the detail label's text as it was.
	 */
	public static void setGroupName(String groupName) {

		if ((groupName != null) && (!groupName.equals("")) ) {
			GroupEmailMainActivity.mGroupDetailName.setText(groupName);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		mGroupDetailsCursorLoaderListFragment = this;
		
		String groupId = getGroupIdArgument();
		String groupName = getGroupNameArgument();
		
		MyLog.writeLog(TAG, "onActivityCreated() entered with groupId="+groupId+", name="+groupName);
		// Must be computed before setupGroupDetails, which stores groupId into mSavedGroupId;
		// computed afterwards it would be false for every real group.
		boolean hasGroupIdChanged = hasGroupIdChanged(groupId,mSavedGroupId);
		
		setupGroupDetails(groupId,groupName);
		
		/* fragment has menu */
		setHasOptionsMenu(true);
	 
		// The adapter starts with no cursor; onLoadFinished supplies rows later through
		// changeCursor, binding display name and address to the two row views.
		mAdapter =
				new EmailsSimpleCursorAdapter(
				getActivity(),
				R.layout.emailsview_row,
				null, 
				new String[] {CONTACTS_DISPLAY_NAME, EMAIL_ADDRESS},
				new int[] {R.id.emailrow_name, R.id.emailrow_address}, 
				0);
		
		setListAdapter(mAdapter);

		// Hides the list until onLoadFinished shows it with the loaded rows.
		setListShown(false);
		
    	ListView lv = getListView();
    	lv.setFastScrollEnabled(true);
		
		
		// Both branches use the same loader id, as onResume does. restartLoader drops any earlier
		// result, while initLoader reuses a loader that already exists.
		if ((groupId != null) && (hasGroupIdChanged)) {
			MyLog.writeLog(TAG, "onActivityCreated() restarting Loader");
			getLoaderManager().restartLoader(GroupEmailMainActivity.GROUP_DETAILS_LOADER_ID, null, this);
		} else {
			MyLog.writeLog(TAG, "onActivityCreated() initializing Loader");
			getLoaderManager().initLoader(GroupEmailMainActivity.GROUP_DETAILS_LOADER_ID, null, this);
		}
      }
	
	/**
	 * For example, saved "" and new "7" give true, while saved "7" and new "7" give false.
	 */
	private boolean hasGroupIdChanged(String groupId, String savedGroupId) {
		boolean resp = false;
		
		if (!savedGroupId.equals(groupId)) {
			resp = true;
		}
		
		return resp;
	}

	/**
	 * For "-1" the saved id and name are left alone, so moving from group 7 to no group and back
	 * to 7 counts as unchanged.
	 */
	private void setupGroupDetails(String groupId, String groupName) {
		setGroupName(groupName);
		
		if (groupId.equals("-1")) {
			setEmptyText(getString(R.string.no_group_selected));
		} else {
			setEmptyText(getString(R.string.no_emails_in_group));

			mSavedGroupId = groupId;
			mSavedGroupName = groupName;
		}
	}
	
	/**
	 * Restarts the loader on every resume, whether or not the group changed, so the list is always
	 * queried again.
	 */
	@Override
    public void onResume() {
    	MyLog.writeLog(TAG, "onResume() entered");
    	String groupId = getGroupIdArgument();
		String groupName = getGroupNameArgument();
		setupGroupDetails(groupId,groupName);
  
		getLoaderManager().restartLoader(GroupEmailMainActivity.GROUP_DETAILS_LOADER_ID, null, this);	
		super.onResume();
    }

    /**
     * The first query reads Data rows that match the group id and have a non-null address column,
     * sorted by display name; only their contact ids are used, by onLoadFinished.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		MyLog.writeLog(TAG, "onCreateLoader() entered, id="+id);
		
		/* find the group membership rows of the group; their contact ids are used later */
		String groupId = getGroupIdArgument();
		MyLog.writeLog(TAG, "onCreateLoader() groupId="+groupId);
		
		// The "?" is bound to groupId through selectArgs rather than joined into the SQL text.
		final String select = ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "= ?" +
				" AND "+"("+EMAIL_ADDRESS + " NOTNULL )";      
		
		
		final String[] selectArgs = new String[] {groupId};
		final String[] projection = CONTACTS_SUMMARY_PROJECTION;
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String sortOrder = CONTACTS_DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		MyLog.writeLog(TAG, "onCreateLoader() select="+select);

        return new CursorLoader(
        		getActivity(),
        		uri,
        		projection,                       // the columns to return for each row
                select,                    // the selection criteria for which rows to return
                selectArgs,                    // the selection args for the placeholder
                sortOrder                        // the sort order for the returned rows
        );      
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	MyLog.writeLog(TAG, "onLoadFinished() entered");

    	MyLog.writeLog(TAG, "onLoadFinished() data.size="+data.getCount());

    	StringBuffer contactStringBuffer = getContactIdsList(data);
        // For member rows with contact ids 4, 9 and 12 this gives "(4,9,12)" for the IN clause
        // below.
        String commaSeparatedList = "(" + contactStringBuffer.toString() +")";
        
        // formulate the query
        String contactsSelect = "("+CONTACTS_DISPLAY_NAME + " NOTNULL)" +
      					" AND "+"(" + ContactsContract.Data.CONTACT_ID +       " IN "
      					+ commaSeparatedList + ")" +
  						" AND "+"(" + EMAIL_ADDRESS + " NOTNULL )" + 
  						" AND "+"(" + EMAIL_ADDRESS + " != '')" +
  						" AND "+"(" + ContactsContract.Data.MIMETYPE + " = "+ "\"" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "\"" + " )";
      	
      	// check if we only want the primary email address
      	if (Preferences.isPrimaryOnly(getActivity())) {
              // With the primary-only preference set, only rows flagged as the primary address are
              // kept.
              final String primaryClause = 
    			  " AND "+"(" + ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " = '1')";
              contactsSelect += primaryClause;
      	}
      	
      	MyLog.writeLog(TAG, "onLoadFinished() contactsSelect="+contactsSelect);
      	
      	final Uri contactsUri = ContactsContract.Data.CONTENT_URI;
        final String[] projection = CONTACTS_DATA_PROJECTION;
        final String[] selectArgs = null;
        final String sortOrder = CONTACTS_DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        

        // This second query runs directly on the content resolver inside the loader callback, not
        // through a loader.
        Cursor contactsCursor = getActivity().getContentResolver().query(
      		  contactsUri,
      		  projection,
      		  contactsSelect,
      		  selectArgs,
      		  sortOrder);
        
        MyLog.writeLog(TAG, "onLoadFinished() contactsCursor.size="+contactsCursor.getCount());
        
        // changeCursor closes the adapter's previous cursor, so each reload does not leave the old
        // result open.
        Cursor cursorToUse = getDeDupedOrderedCursor(contactsCursor);
    	
        mAdapter.changeCursor(cursorToUse);

		// Animates the list in only while the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}       
    }

	private Cursor getDeDupedOrderedCursor(Cursor contactsCursor) {
		/* builds a cursor of the addresses with duplicates removed, keeping their order;
		 * an empty cursor is returned as it is, any other is closed once copied.
		 */
		Cursor cursorToUse;
        if (contactsCursor.getCount() > 0) {
        	ArrayList<Email> emailList = new ArrayList<Email>();
            // The MatrixCursor puts the contact id into the _ID column as well, so two addresses
            // of one contact share an _ID.
            cursorToUse = new MatrixCursor(CONTACTS_DATA_PROJECTION);
            
        	if (contactsCursor.getCount() > 0) {
        
        		// A fresh query cursor sits before the first row, so moveToNext visits every row
        		// starting with the first.
        		while (contactsCursor.moveToNext()) {
        			String name = contactsCursor.getString(PROJECTION_NAME_COLUMN);
        			String address = contactsCursor.getString(PROJECTION_ADDRESS_COLUMN);
        			String cid = contactsCursor.getString(PROJECTION_DATA_CONTACT_ID_COLUMN);
        			Email anEmail = new Email(name,cid,address);
        			emailList.add(anEmail);
        		}
        		
        		for (Email em : Email.removeDuplicatesWithOrder(emailList)) {
        			((MatrixCursor) cursorToUse).addRow(new Object[] {
        					em.getContactId(),
        					em.getName(),
        					em.getAddress(),
        					em.getContactId()
        					}); 
        		}	
        	}
        	contactsCursor.close();
        } else {
            cursorToUse = contactsCursor;
        }
		return cursorToUse;
	}

	@SuppressWarnings("unused")
	private void setTestAddresses() {
		String[] cpColumns = new String[] {
				ContactsContract.Data._ID,
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA,
				ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
		};		
	    
	    MatrixCursor cursor = new MatrixCursor(cpColumns);
	    cursor.addRow(new Object[] { "", "Jim Dandy","jim@example.com","4"});
	    cursor.addRow(new Object[] { "", "Her next door","her@example.com","4"});
	    cursor.addRow(new Object[] { "", "Dad","dad@example.com","4"});
	    cursor.addRow(new Object[] { "", "Linda","linda@example.com","4"});
	    cursor.addRow(new Object[] { "", "Pizza Ville","pizza@example.com","4"});

	    mAdapter.swapCursor(cursor);
	}

	/**
	 * Joins the CONTACT_ID column of every row with commas, adding a comma only before the second
	 * and later values; an empty cursor gives an empty buffer, and a null id becomes the text
	 * "null".
	 */
	private StringBuffer getContactIdsList(Cursor data) {
		StringBuffer contactStringBuffer = new StringBuffer();
        int i = 0;
        	
        if (data.moveToFirst()) {
	    	do {
	    		if (i > 0) {
	    			contactStringBuffer.append(",");
	    		}
	    		contactStringBuffer.append(""+data.getString(CONTACT_ID_POSITION));
	    		i++;
	    		
	    	} while (data.moveToNext());        	 
        }
		return contactStringBuffer;
	}

    /*
     * Invoked when the CursorLoader is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
		/*
         * Clears out and closes the adapter's Cursor, which this fragment queried itself.
         */
    	MyLog.writeLog(TAG, "onLoaderReset() entered");
        mAdapter.changeCursor(null);
    }
    
	/* option menu stuff for the header, ticking all or clearing them */
  	@Override
  	public void onPrepareOptionsMenu(Menu menu) {
  		MyLog.writeLog(TAG,"onPrepareOptionsMenu() entered");
      	super.onPrepareOptionsMenu(menu);
      	
      	boolean atLeastOneCheckedEmailAddress = true;
      	if (mAdapter != null) {
        	atLeastOneCheckedEmailAddress = mAdapter.areTickedAddresses();
      	} 

      	if (!atLeastOneCheckedEmailAddress) {
      		GroupDetailsCursorLoaderListFragment.mClear = false;
        	TabHelper.toggleAllIcon(false);
      	} else {
        	TabHelper.toggleAllIcon(GroupDetailsCursorLoaderListFragment.mClear);
      	}
  	}
  	/**
  	 * Handles menu_all here and returns true; any other item goes to the superclass.
  	 */
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		boolean resp = true;
  		switch (item.getItemId()) {
  		case R.id.menu_all:
  			clearOrTickAll();
  			break;
  		default:
  			resp = super.onOptionsItemSelected(item);
  		}
  		return resp;
  	}
  	/**
  	 * Before the adapter holds a loaded cursor, no row is ticked or cleared. Both branches build
  	 * the Email from the same name, contact id and address, so clearing works on the same values
  	 * that ticking added.
  	 */
  	private void clearOrTickAll() {
  		// When mClear is set, each row's Email is removed from the shared chosen set; otherwise
  		// each one is added.
  		if (GroupDetailsCursorLoaderListFragment.mClear) {
  			/* deselect all elements */
  	      	Cursor cursor = mAdapter.getCursor();
  	        if (cursor != null && cursor.moveToFirst()){
  	            do{
  	            	String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
  	            	String displayAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
  	            	String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
  	            	Email ourEmail = new Email(displayName,contactId,displayAddress);
  	            	GroupEmailMainActivity.mChosenEmailAddresses.remove(ourEmail);
  	            } while(cursor.moveToNext());
  	        }
  		} else {
  			/* select all elements */
  			Cursor cursor = mAdapter.getCursor();
  	        if (cursor != null && cursor.moveToFirst()){
  	            do{
  	            	String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
  	            	String displayAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
  	            	String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID));
  	            	Email ourEmail = new Email(displayName,contactId,displayAddress);
  	            	GroupEmailMainActivity.mChosenEmailAddresses.add(ourEmail);
  	            } while(cursor.moveToNext());
  	        }

  		}
  		// Redraws the rows so they show the new tick state.
  		mAdapter.notifyDataSetChanged();

    	// Refreshes the main activity's count before the toggle flips.
    	GroupEmailMainActivity.updateCount();
    	// Flips the mode so the next press does the opposite, and the icon follows the new mode.
    	GroupDetailsCursorLoaderListFragment.mClear = !GroupDetailsCursorLoaderListFragment.mClear;
    	TabHelper.toggleAllIcon(GroupDetailsCursorLoaderListFragment.mClear);
  	}
  }
}
