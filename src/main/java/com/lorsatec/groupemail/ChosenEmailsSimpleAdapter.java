/*
 * Adapter for the chosen-address list. Its rows are name/address/contact-id maps kept sorted by
 * display name, and every row is drawn with its checkbox ticked. Tapping the name or the address
 * opens the contact. Unticking a row builds an Email from the row's values, removes it from
 * GroupEmailMainActivity.mChosenEmailAddresses (which relies on Email's equality), and drops the
 * row from mData. notifyDataSetChanged then re-sorts the rows and updates the shared count.
 * mContext and mData are static, so the most recently constructed instance's context and rows
 * serve every instance.
 */
package com.lorsatec.groupemail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorsatec.groupemail.core.Email;
import com.lorsatec.groupemail.core.Helper;
import com.lorsatec.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ChosenEmailsSimpleAdapter extends SimpleAdapter {
	private static Context mContext;
	private static final String TAG = ChosenEmailsSimpleAdapter.class.getSimpleName();
	/**
	 * Points at this adapter so the checkbox listener can notify it; inside the anonymous
	 * listener, this refers to the listener.
	 */
	private ChosenEmailsSimpleAdapter mChosenEmailsSimpleAdapter;
	/**
	 * The same list object that is passed to the SimpleAdapter constructor, so sorting or removing
	 * rows here changes the rows the superclass counts and binds.
	 */
	protected static ArrayList<HashMap<String,String>> mData;
	
	
	//Sort the data by name
	protected Comparator<HashMap<String,String>> myEmailHashMapComparator = new Comparator<HashMap<String,String>>() {
		
		// Plain String.compareTo, which is case-sensitive. For example, "Zoe" sorts before "adam"
		// because uppercase letters come first. Every row must have a non-null display name.
		@Override public int compare(HashMap<String,String>lhs,HashMap<String,String>rhs) {
			int result = 0;
			result = lhs.get(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.CONTACTS_DISPLAY_NAME).compareTo(rhs.get(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.CONTACTS_DISPLAY_NAME));
			return result;
			}
	};
	
	public ChosenEmailsSimpleAdapter(Context context, ArrayList<HashMap<String,String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mData = data;
		Collections.sort(mData, myEmailHashMapComparator);
		mContext = context;
		mChosenEmailsSimpleAdapter = this;
	}

	
	@Override 
	public void notifyDataSetChanged() {
		MyLog.writeLog(TAG, " notifyDataSetChanged() called");
		super.notifyDataSetChanged();
		
		// Re-sorts on every notification and refreshes the count, so every path that changes the
		// rows also updates the displayed total.
		Collections.sort(mData, myEmailHashMapComparator);
		GroupEmailMainActivity.updateCount();
	}

		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		  // Captured for the listener: the row removed on untick is the one at the position this
		  // view was bound to.
		  final int myPosition = position;
		  View v = convertView;
		  // A recycled row view is reused; a new one is inflated only when none is supplied.
		  if (v == null) {
		   LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   v = vi.inflate(R.layout.emailsview_row, null);
		  }
		  
		  
		  final TextView name = (TextView) v.findViewById(R.id.emailrow_name);
		  final TextView address = (TextView) v.findViewById(R.id.emailrow_address);
		  
		  final String displayName = mData.get(position).get(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.CONTACTS_DISPLAY_NAME);
		  name.setText(displayName);
		  
		  final String displayAddress = mData.get(position).get(AllEmailsLoaderCursorSupport.AllEmailsCursorLoaderListFragment.EMAIL_ADDRESS);
		  address.setText(displayAddress);
		  
		  final String contactId = mData.get(position).get(EmailsSimpleCursorAdapter.DATA_CONTACT_ID);
		  
		  final CheckBox cBox = (CheckBox) v.findViewById(R.id.emailrow_checkbox);
		  
		  // Every row in this list is a chosen address, so its box always starts ticked.
		  cBox.setChecked(true);
		  
		  // Unticking removes the address from the chosen ones and from this list
		  cBox.setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 
					 Email email = new Email(displayName, contactId, displayAddress);
		        	 
		        	 GroupEmailMainActivity.mChosenEmailAddresses.remove(email);
		        	 
		        	 // Removing by index from mData shifts the later rows up; the notify that
		        	 // follows rebinds them with their new positions.
		        	 mData.remove(myPosition);
		        	 mChosenEmailsSimpleAdapter.notifyDataSetChanged();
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
		

	

}
