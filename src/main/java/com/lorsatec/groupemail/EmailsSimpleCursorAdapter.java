/*
 * Cursor-backed adapter for the all-emails list. Each row shows the name and address from the
 * current cursor row, with a checkbox that shows and edits membership in
 * GroupEmailMainActivity.mChosenEmailAddresses. Ticking adds an Email built from the row and
 * unticking removes it; then the all-emails fragment's static adapter redraws and the shared count
 * updates. areTickedAddresses scans the cursor to report whether any listed address is chosen. The
 * cursor must contain the display name, email data and contact_id columns.
 */
package com.lorsatec.groupemail;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsatec.groupemail.core.Email;
import com.lorsatec.groupemail.core.Helper;
import com.lorsatec.utils.MyLog;

import java.util.HashSet;

public class EmailsSimpleCursorAdapter extends SimpleCursorAdapter { 
	/**
	 * Static store for the layout id passed to the most recently constructed instance, read back
	 * through getLayout.
	 */
	private static int mLayout;
	private static Context mContext;
	/**
	 * Matches ContactsContract's contact id column name. It is also used as the map key in the
	 * chosen-list rows, so both adapters read the contact id with the same key.
	 */
	protected static final String DATA_CONTACT_ID = "contact_id";	
	private static final String TAG = EmailsSimpleCursorAdapter.class.getSimpleName();

			EmailsSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			  super(context, layout, c, from, to, flags);
			  mContext = context;
			  setLayout(layout);
			}
			
			 @Override
			 public View getView(int position, View inView, ViewGroup parent) {
			  View v = inView;
			  if (v == null) {
			   LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   v = vi.inflate(R.layout.emailsview_row, null);
			  }
			  TextView name = (TextView) v.findViewById(R.id.emailrow_name);
			  TextView address = (TextView) v.findViewById(R.id.emailrow_address);
			  
			  Cursor cursor = this.getCursor();
			  // getView is overridden instead of bindView, so the cursor must be moved to this row
			  // before any column is read.
			  cursor.moveToPosition(position);
			  
			  String displayName = cursor.getString(
			            cursor.getColumnIndex(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.CONTACTS_DISPLAY_NAME));
			  name.setText(displayName);
			  
			  String displayAddress = cursor.getString(
			            cursor.getColumnIndex(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.EMAIL_ADDRESS));
			  address.setText(displayAddress);
			  
			  final String contactId = cursor.getString(
			          cursor.getColumnIndex(DATA_CONTACT_ID));
			  
			  final CheckBox cBox = (CheckBox) v.findViewById(R.id.emailrow_checkbox);
			  
			  // A fresh Email is built on every bind, and the box is ticked when Email.contains
			  // finds a match in the shared set.
			  final Email ourEmail = new Email(displayName, contactId, displayAddress);
			  HashSet<Email> chosenEmails = GroupEmailMainActivity.mChosenEmailAddresses;
			  boolean contains = Email.contains(chosenEmails, ourEmail);
			  cBox.setChecked(contains);
			  
			  //Tick or untick this address in the chosen ones

			  cBox.setOnClickListener(new View.OnClickListener() {
			         public void onClick(View v) {
			        	 // CheckBox switches its checked state before the click listener runs, so
			        	 // isChecked here is the new state: true means the box was just ticked.
			        	 if (cBox.isChecked()) {
			        		 GroupEmailMainActivity.mChosenEmailAddresses.add(ourEmail);
			        	 }
			        	 else if (cBox.isChecked() != true) {
			        		 GroupEmailMainActivity.mChosenEmailAddresses.remove(ourEmail);
			        	 }
			        	 
			        	 // Redraws through the all-emails fragment's static adapter and then
			        	 // refreshes the shared count shown elsewhere.
			        	 EmailsSimpleCursorAdapter allAdapter = AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.mAdapter;
			        	 allAdapter.notifyDataSetChanged();
			        	 GroupEmailMainActivity.updateCount();
			         }
			     });
			  
			  name.setOnClickListener(new View.OnClickListener() {
			         public void onClick(View view) {
			        		String methodName = "name.onClick()"; 
			        		MyLog.writeLog(TAG, methodName + " " + "doing short click stuff (i.e. opening contact for contactId=" + contactId +")");
			        		Helper.viewContact(contactId, mContext);
			         }
			     });
			  
			  address.setOnClickListener(new View.OnClickListener() {
			         public void onClick(View view) {
			        		String methodName = "address.onClick()"; 
					    	MyLog.writeLog(TAG, methodName + " " + "doing short click stuff (i.e. opening contact for contactId=" + contactId +")");
					    	Helper.viewContact(contactId, mContext);
			         }
			     });

			  // Loads the contact's photo into this row, keyed by the contact id.
			  Helper.setPhoto(mContext, v, contactId);
			  
			  return v;
			 }
			
			public static void setLayout(int layoutKey) { 
				mLayout = layoutKey; 
			} 
			
			public static int getLayout() { return mLayout; 
			}
			
			/**
			 * Returns false when there is no cursor or it has no rows. Otherwise it stops at the
			 * first row whose Email is in the chosen set. For example, with rows A, B and C and
			 * only B chosen, it returns true after checking two rows. It moves the cursor, so the
			 * cursor's position changes after a call.
			 */
			public boolean areTickedAddresses() {
				boolean areTickedAddresses = false;
				
				Cursor cursor = this.getCursor();
				if (cursor == null) return areTickedAddresses;
				
				HashSet<Email> chosenEmails = GroupEmailMainActivity.mChosenEmailAddresses;
				
				if(cursor.moveToFirst())
		  		{
		  		      do
		  		      {
		  		        String name = cursor.getString(
		  		            cursor.getColumnIndex(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.CONTACTS_DISPLAY_NAME));
		  		        String address = cursor.getString(
		  		            cursor.getColumnIndex(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.EMAIL_ADDRESS));
		  		        String contactId = cursor.getString(
		  		            cursor.getColumnIndex(DATA_CONTACT_ID));
		  		      	final Email ourEmail = new Email(name, contactId, address);
						boolean contains = Email.contains(chosenEmails, ourEmail);
						if (contains) {
							return true;
						}

		  		    } while(cursor.moveToNext());
		  		}
				
				
				return areTickedAddresses;
				
			}
			
}
