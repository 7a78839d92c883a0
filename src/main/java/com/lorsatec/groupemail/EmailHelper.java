/*
 * Builds and starts a mailto compose intent that puts every chosen address into To, CC or BCC.
 * sendEmail shows a toast and stops when the shared set is empty, picks the intent extra from the
 * emailType code, and copies the addresses into an array. It starts the activity only when some
 * app can handle the intent. sendCCOrBCC goes through a dialog fragment whose two buttons call
 * sendEmail with EMAIL_CC or EMAIL_BCC.
 */
package com.lorsatec.groupemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.lorsatec.groupemail.core.Email;

import java.util.HashSet;

public class EmailHelper {

    /**
     * Type codes for sendEmail. EMAIL_OPEN, and any value other than EMAIL_CC or EMAIL_BCC, puts
     * the addresses in To.
     */
    public static final int EMAIL_OPEN = 0;
    public static final int EMAIL_CC = 1;
    public static final int EMAIL_BCC = 2;
    
    
    public static void sendEmail(int emailType, Activity activity) {
    	
    	if ( GroupEmailMainActivity.mChosenEmailAddresses.size() < 1) {
    	      //No need to crash the app here! Just show a toast!
        	Toast.makeText(activity, activity.getString(R.string.choose_some_addresses), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
        // To is the default. For example, emailType 2 matches EMAIL_BCC and selects
        // Intent.EXTRA_BCC.
        String emailIntentType = Intent.EXTRA_EMAIL;
        if (emailType == EMAIL_CC) {
            emailIntentType = Intent.EXTRA_CC;
        } else if (emailType == EMAIL_BCC) {
            emailIntentType = Intent.EXTRA_BCC;
        }
        // ACTION_SENDTO with mailto: data narrows the choice of handlers to apps that accept
        // mailto links.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String[] emailAddresses = getFormattedEmailAddresses(GroupEmailMainActivity.mChosenEmailAddresses);
        emailIntent.putExtra(emailIntentType, emailAddresses);
        emailIntent.setType("text/plain");
        //prompt user to open email program
        emailIntent.setData(Uri.parse("mailto:"));
        
        // Verify that the intent will resolve to an activity
        if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Runs only when resolveActivity found a handler; otherwise the user sees a toast
            // instead of an exception from startActivity.
            activity.startActivity(emailIntent);
        } else
        {
        	Toast.makeText(activity, activity.getString(R.string.no_email_client_found), Toast.LENGTH_SHORT).show();	
        }
        
    }


    /**
     * The array is sized to the set and filled in iteration order, so three chosen addresses give
     * an array of length 3 in HashSet order. Only the addresses are kept; names are dropped.
     */
    private static String[] getFormattedEmailAddresses(HashSet<Email> chosenEmailAddresses) {
    	int i = 0;
    	String[] emailAddresses = new String[chosenEmailAddresses.size()];
    	for (Email emailAddress : chosenEmailAddresses) 
        {
    		emailAddresses[i] = emailAddress.getAddress();
    		i++;
        }
        return emailAddresses;
    	
    }

    public static void sendCCOrBCC(Activity activity, FragmentManager fm) {
        showCCOrBCCDialog(activity, fm);
    }

    private static void showCCOrBCCDialog(Activity activity, FragmentManager fm) {
        // Checking here means the CC/BCC dialog never appears when there is nothing to send.
        if ( GroupEmailMainActivity.mChosenEmailAddresses.size() < 1) {
            	//No need to crash the app here! Just show a toast!
            	Toast.makeText(activity, activity.getString(R.string.choose_some_addresses), Toast.LENGTH_SHORT).show();
        		return;
        	}
        MyAlertDialogFragment frag = MyAlertDialogFragment.newInstance(R.string.alert_cc_or_bcc_title);
        frag.show(fm, "dialog");
    }


    // Asks whether the chosen addresses go in CC or BCC
    public static class MyAlertDialogFragment extends DialogFragment {

    /**
     * The title resource id is stored in the fragment's arguments, which the framework keeps when
     * it recreates the dialog.
     */
    public static MyAlertDialogFragment newInstance(int title) {
        MyAlertDialogFragment frag = new MyAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

@Override
public Dialog onCreateDialog(final Bundle savedInstanceState) {
    	
    	 
    	Bundle args = this.getArguments();
        int title = args.getInt("title");
        
        // The positive button sends as CC and the negative button as BCC.
        String positiveButtonText = this.getActivity().getString(R.string.cc);
        String negativeButtonText = this.getActivity().getString(R.string.bcc);

    	Dialog dialog = new AlertDialog.Builder(this.getActivity())
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(title)
        .setPositiveButton(positiveButtonText,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// getActivity() is read at click time, so the host activity is the current one
                	// rather than one captured when the dialog was built.
                	doPositiveClick(getActivity());
                }
            }
        )
        .setNegativeButton(negativeButtonText,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	doNegativeClick(getActivity());
                }
            }
        )
        .create();
    	return dialog;
 	
    }


public void doPositiveClick(Activity activity) {
        sendEmail(EMAIL_CC, activity);
    }


public void doNegativeClick(Activity activity) {
        sendEmail(EMAIL_BCC, activity);
    }
        
    }
}
