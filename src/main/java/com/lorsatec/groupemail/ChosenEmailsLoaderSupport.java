/*
 * Shows the chosen addresses as a ticked list that the user can untick one at a time or all at
 * once. When the activity is created, the fragment copies each Email in
 * GroupEmailMainActivity.mChosenEmailAddresses into a row map. Each map uses the same column-name
 * keys as the all-emails cursor and is handed to ChosenEmailsSimpleAdapter, which sorts and draws
 * the rows. The shared set and the adapter's static row list hold the same choices separately, so
 * untick-all has to clear both before notifying the adapter. Rows are built from the set only in
 * onActivityCreated.
 */
package com.lorsatec.groupemail;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.lorsatec.groupemail.core.Email;
import com.lorsatec.groupemail.core.TabHelper;
import com.lorsatec.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ChosenEmailsLoaderSupport extends FragmentActivity {
	private static final String TAG = ChosenEmailsLoaderSupport.class.getSimpleName();

	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // Create the list fragment and add it as our sole content.
	        FragmentManager fm = getSupportFragmentManager();
	        // The fragment is added only when the content container is empty. After a
	        // configuration change the fragment manager restores the existing list, and adding
	        // another would stack a second one on top.
	        if (fm.findFragmentById(android.R.id.content) == null) {
	            ChosenEmailsArrayListFragment list = new ChosenEmailsArrayListFragment();
	            fm.beginTransaction().add(android.R.id.content, list).commit();
	        }
	    }
	public static class ChosenEmailsArrayListFragment extends ListFragment {
		private static final String TAG = ChosenEmailsArrayListFragment.class.getSimpleName(); 
		// This is the Adapter being used to display the list's data.
	 		private static ChosenEmailsSimpleAdapter mAdapter;
	 		/**
	 		 * Holds the value of getId(), which for a fragment added to android.R.id.content is
	 		 * that container's id.
	 		 */
	 		protected static int myId;
		     @Override 
		     public void onActivityCreated(Bundle savedInstanceState) {
		                 super.onActivityCreated(savedInstanceState);
		                
		                MyLog.writeLog(TAG, "onActivityCreated() entered");

		                myId = getId();
		                // One HashMap per chosen Email, each with three keys. The set's iteration
		                // order is arbitrary, but the adapter sorts the rows by display name, so
		                // the order shown does not depend on it.
		                ArrayList<HashMap<String,String>> chosenEmails= new ArrayList<HashMap<String,String>>();
		                HashMap<String,String> row;
		                		                
		                for (Email emailAddress: GroupEmailMainActivity.mChosenEmailAddresses)
		                {
		                	row = new HashMap<String,String>();
		                	//The data chucked into the hashmap - used the name of a contact, the corresponding email, and the contact ID (so we can launch the actual contact for that person / this email address, on Tap)
		                	row.put(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.CONTACTS_DISPLAY_NAME, emailAddress.getName());
		                	row.put(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.EMAIL_ADDRESS, emailAddress.getAddress());
		                	// Keeping the contact id in the row lets a tap on the name or address
		                	// open that contact.
		                	row.put(EmailsSimpleCursorAdapter.DATA_CONTACT_ID, emailAddress.getContactId());
		                	chosenEmails.add(row);
		                }
		                
		                mAdapter = new ChosenEmailsSimpleAdapter(
		                		this.getActivity(),
		                		chosenEmails,
		                		R.layout.emailsview_row,
		                		new String[] {AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.CONTACTS_DISPLAY_NAME, AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.EMAIL_ADDRESS},
		                		new int[] {R.id.emailrow_name, R.id.emailrow_address});

		                setListAdapter(mAdapter);
		                
	                    // Shown instead of rows when the list is empty, for example when nothing
	                    // has been chosen yet or after untick-all.
	                    setEmptyText(this.getString(R.string.no_chosen_email_addresses));
	              
	                    // We have a menu item to show in action bar.
	                    setHasOptionsMenu(true);
              
			            //Put in FastScroll which is pretty cool and quite useful when you're looking at hundreds of contacts
			            ListView lv = getListView();
			            lv.setFastScrollEnabled(true);
	            }
		     
		     @Override
		     public boolean onOptionsItemSelected(MenuItem item) {
		     
		     	boolean handled = false;
		     
		     			 // On this tab the "all" item only ever unticks everything; it does not
		     			 // toggle between clearing and ticking.
		     			 switch (item.getItemId()) {
		     				case R.id.menu_all:
		     					unTickAll();
		     					handled = true;
		     					break;
		     				default:
		     	                handled = super.onOptionsItemSelected(item);
		     			}
		     			return handled;
		     }
		     
		     @Override
			 public void onPrepareOptionsMenu(Menu menu) {
		    	 MyLog.writeLog(TAG, "onPrepareOptionsMenu() entered");
		             super.onPrepareOptionsMenu(menu);
		             // The icon is forced to the unticked state because this tab's "all" action
		             // can only clear.
		             MenuItem allMenuItem = TabHelper.getAllMenuItem();
		            allMenuItem.setIcon(R.drawable.btn_check_off);
		             
		     }

		     private void unTickAll() {
		     	
		    		//Clear all entries
		    		if ( GroupEmailMainActivity.mChosenEmailAddresses.size() < 1) {
		    			Toast.makeText(this.getActivity(), this.getString(R.string.no_chosen_email_addresses_to_untick), Toast.LENGTH_SHORT).show();
		    			return;  
		    		}
		    		// Clearing the set alone would leave the rows visible, because the adapter
		    		// draws from its own static mData list. Clearing both and then notifying
		    		// redraws an empty list, and the adapter's notifyDataSetChanged also refreshes
		    		// the shared count.
		    		GroupEmailMainActivity.mChosenEmailAddresses.clear();
		    		ChosenEmailsSimpleAdapter.mData.clear();
		    		ChosenEmailsArrayListFragment.mAdapter.notifyDataSetChanged();
		    		
		    	
		     }
		}
}
