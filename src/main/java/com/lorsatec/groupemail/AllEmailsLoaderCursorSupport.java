package com.lorsatec.groupemail;

import android.database.Cursor;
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
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsatec.groupemail.core.Email;
import com.lorsatec.groupemail.core.TabHelper;
import com.lorsatec.utils.MyLog;

// This copy uses Support Library Loaders and the CursorLoader class.
public class AllEmailsLoaderCursorSupport extends FragmentActivity {
	private static final String TAG = AllEmailsLoaderCursorSupport.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the list fragment and add it as our sole content.
        FragmentManager fm = getSupportFragmentManager();
        // Only add the list when none is attached. After a configuration change the fragment
        // manager restores the old fragment, and adding again would stack a second list.
        if (fm.findFragmentById(android.R.id.content) == null) {
            AllEmailsCursorLoaderListFragment list = new AllEmailsCursorLoaderListFragment();
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

    /**
     * Lists every contact email row that has both an address and a display name. Ticking a row
     * adds it to GroupEmailMainActivity.mChosenEmailAddresses, which other screens also read and
     * clear.
     */
    public static class AllEmailsCursorLoaderListFragment extends ListFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

		// This is the Adapter being used to display the list's data.
		protected static EmailsSimpleCursorAdapter mAdapter;
		// Whether the "all" menu item currently clears (true) or ticks (false) every address
		protected static boolean mClear = false;
		
		// If non-null, this is the current filter the user has provided.
		String mCurFilter;	
		private static final String TAG = AllEmailsCursorLoaderListFragment.class.getSimpleName();
		static final String CONTACTS_DISPLAY_NAME 	= ContactsContract.Data.DISPLAY_NAME;
		static final String EMAIL_ADDRESS 			= ContactsContract.CommonDataKinds.Email.DATA;
		/**
		 * _ID is needed by the cursor adapter. CONTACT_ID is the "contact_id" column that
		 * EmailsSimpleCursorAdapter.DATA_CONTACT_ID reads, so dropping it breaks the row binding
		 * and opening the contact.
		 */
		static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Email._ID,
		        ContactsContract.Data.DISPLAY_NAME,
		        ContactsContract.CommonDataKinds.Email.DATA,
		        ContactsContract.CommonDataKinds.Email.CONTACT_ID 
				};
		
        @Override 
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
                MyLog.writeLog(TAG, "onActivityCreated() entered");
               setEmptyText(this.getString(R.string.no_email_addresses));
       
                // We have a menu item to show in action bar.
               setHasOptionsMenu(true);

               // Create an empty adapter we will use to display the loaded data.
               // Setting to null will result in an empty listview, which is what we want.
                mAdapter = new EmailsSimpleCursorAdapter(
                    	AllEmailsCursorLoaderListFragment.this.getActivity(),
                        R.layout.emailsview_row,
                        null,
                        new String[] { CONTACTS_DISPLAY_NAME, EMAIL_ADDRESS },
                        new int[] { R.id.emailrow_name, R.id.emailrow_address },
                        0);
                
                // The adapter starts with no cursor; onLoadFinished swaps the real one in.
                setListAdapter(mAdapter);
               
                // Start out with a progress indicator.
                setListShown(false);

                //Put in FastScroll which is pretty cool and quite useful when you're looking at hundreds of contacts
                ListView lv = getListView();
                lv.setFastScrollEnabled(true);
                // Prepare the loader.  Either re-connect with an existing one,
                // or start a new one.
                getLoaderManager().initLoader(GroupEmailMainActivity.ALL_EMAILS_LOADER_ID, null, this);
        }

        @Override
        public void onResume() {
            // Reload the list every time the fragment comes back
        	MyLog.writeLog(TAG, "onResume() decided we need to refresh the list");
			// Uses the same loader id as initLoader in onActivityCreated. Restarting re-runs the
			// query on every resume, so a changed primary-only preference shows up when the user
			// comes back.
			getLoaderManager().restartLoader(GroupEmailMainActivity.ALL_EMAILS_LOADER_ID, null, this);
 
            super.onResume(); 
        }
        
        @Override public void onListItemClick(ListView l, View v, int position, long id) {
			MyLog.writeLog(TAG, "onListItemClick() Item clicked: " + id);
			Toast.makeText(getActivity(), "onListItemClick() for position=" + position, Toast.LENGTH_SHORT).show();
        }
        
        @Override 
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // This is called when a new Loader needs to be created.  This
                // sample only has one Loader, so we don't care about the ID.
                // First, pick the base URI to use depending on whether we are
                // currently filtering.
        	MyLog.writeLog(TAG, "onCreateLoader() entered, id=" + id);
                Uri baseUri;
                // Encoding keeps the filter text as one path segment even if it holds '/' or
                // spaces.
                if (mCurFilter != null) {
                	baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI,
                			Uri.encode(mCurFilter));
                } else {
                    baseUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                }

                // Now create and return a CursorLoader that will take care of
                // creating a Cursor for the data being displayed.
                String emailsSelect = "(" + ContactsContract.CommonDataKinds.Email.DATA + " != '' AND " + ContactsContract.Data.DISPLAY_NAME + " != '')";               
                
                // With primary-only on, the selection reads e.g. "(data1 != '' AND display_name !=
                // '') AND (is_primary = '1')". In SQL, NULL compared with '' is not true, so NULL
                // addresses or names are dropped too.
                boolean showPrimaryOnly = Preferences.isPrimaryOnly(getActivity());
                if (showPrimaryOnly) {
                	emailsSelect += " AND (" + ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " = '1')";
                }
                // Sorting by the device locale keeps the fast-scroll letters in alphabetical order
                // for that language.
                String sortBy = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
                // The selection has no '?' placeholders, so no arguments are needed.
                String[] selectionArgs = null;
                
                CursorLoader cursorLoader = new CursorLoader(getActivity(), baseUri,
                        CONTACTS_SUMMARY_PROJECTION, emailsSelect, selectionArgs, sortBy);
        		return cursorLoader;
        }

        @Override
       public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Swap the new cursor in.  (The framework will take care of closing the
                // old cursor once we return.)
        		MyLog.writeLog(TAG, "onLoadFinished() entered");
         		// swapCursor does not close the old cursor, because the loader owns every cursor
         		// it delivers.
         		mAdapter.swapCursor(data);

                // The list should now be shown.
                if (isResumed()) {
                        // Animate only while resumed; on first creation the list just appears.
                        setListShown(true);
                } else {
                        setListShownNoAnimation(true);
                }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
                // This is called when the last Cursor provided to onLoadFinished()
                // above is about to be closed.  We need to make sure we are no
                // longer using it.
        	MyLog.writeLog(TAG, "onLoaderReset() entered");
                // Drop the cursor before the loader closes it, so getView never reads a closed
                // cursor.
                mAdapter.swapCursor(null);
        }
        
        @Override
        public void onPrepareOptionsMenu(Menu menu) {
        	MyLog.writeLog(TAG, "onPrepareOptionsMenu() entered");
            super.onPrepareOptionsMenu(menu);
            
            	// With nothing chosen, the all item falls back to tick mode, since clearing an
            	// empty set does nothing.
            	if ( GroupEmailMainActivity.mChosenEmailAddresses.size() < 1) {
            		mClear = false;
            		TabHelper.toggleAllIcon(false);
            	} else {
            		TabHelper.toggleAllIcon(mClear);
            	}

        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
        
        	MyLog.writeLog(TAG, "onOptionsItemSelected() entered for itemId=" + item.getItemId());
        	
        	boolean handled = false;
        
    			// Only the all item is handled here; every other item goes to the superclass.
    			switch (item.getItemId()) {
    				case R.id.menu_all:
    					clearOrTickAll();
    					handled = true;
    					break;
    				default:
    	                handled = super.onOptionsItemSelected(item);
    			}
    			return handled;
        }
        
        /**
         * Toggles between clearing the whole shared set and adding every row of the loaded cursor.
         * If the set is already empty in clear mode, it shows a toast and returns early, leaving
         * mClear and the icon unchanged.
         */
        private void clearOrTickAll() {
        	
        	boolean clear = mClear;
        	MyLog.writeLog(TAG, "clearOrTickAll() entered, mClear=" + clear);
        	if (clear) {
        		//Clear all entries
        		if ( GroupEmailMainActivity.mChosenEmailAddresses.size() < 1) {
        			Toast.makeText(this.getActivity(), this.getString(R.string.no_chosen_email_addresses_to_untick), Toast.LENGTH_SHORT).show();
        			return;  
        		}
        		GroupEmailMainActivity.mChosenEmailAddresses.clear();
        		AllEmailsCursorLoaderListFragment.mAdapter.notifyDataSetChanged();
        		GroupEmailMainActivity.updateCount();
        	}
        	else
        	{
        		//Add all entries
        		Cursor cursor = mAdapter.getCursor();
         		// Only rows in the loaded cursor are added, so with primary-only on, non-primary
         		// addresses stay out of the set; before the first load there are none.
         		if(cursor != null && cursor.moveToFirst())
         		{
         		      do
         		      {
         		        String name = cursor.getString(
         		            cursor.getColumnIndex(CONTACTS_DISPLAY_NAME));
         		        String address = cursor.getString(
         		            cursor.getColumnIndex(EMAIL_ADDRESS));
         		        String contactId = cursor.getString(
         		            cursor.getColumnIndex(EmailsSimpleCursorAdapter.DATA_CONTACT_ID));

         		       Email email = new Email(name, contactId, address);
         		        GroupEmailMainActivity.mChosenEmailAddresses.add(email);
         		      } while(cursor.moveToNext());
         		}
        		mAdapter.notifyDataSetChanged();
        		GroupEmailMainActivity.updateCount();        		
        		
        	}
    		// Passes the same value mClear takes below, so the icon matches what
    		// onPrepareOptionsMenu would show next.
    		TabHelper.toggleAllIcon(!clear);
        	
        	//set the opposite as current value
    		mClear = !clear;
        }

   
}
}
