/*
 * Wraps MyLog so that writes happen only while the Constants logging flag is on. Also works with
 * the platform contacts provider: it opens a contact through a viewer chooser, and it fills a
 * row's image with the contact photo or a default icon.
 */
package com.lorsatec.groupemail.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.lorsatec.groupemail.R;
import com.lorsatec.utils.MyLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Helper {
	
	public static void writeLog(
			String pTag,
			String pLogMessage
			){
		
		// When logging is off the message is dropped, but the caller has already built the string.
		if (Constants.isLogging()){
			MyLog.writeLog(pTag, pLogMessage);
		} 
		
	}
	
	private static final String TAG = "Helper";

	public static void writeErrorLog(
			String pTag,
			String pLogMessage,
			Throwable pThrowable
			){
		
		if (Constants.isLogging()){
			MyLog.writeErrorLog(pTag, pLogMessage, pThrowable);
		} 
		
	}

	
	public static void viewContact(String pCurrContactId, Context pContext) {
	   Uri contactData = ContactsContract.Contacts.CONTENT_URI;
	   // The id is appended as a path segment to the contacts content URI. For example, id "42"
	   // gives that URI ending in /42.
	   Uri uri = Uri.withAppendedPath(contactData, pCurrContactId);
	   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	   // NEW_TASK lets the activity start from a Context that is not an Activity.
	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(Intent.createChooser(intent, pContext.getString(R.string.view_contact)));
	
	}

	public static void setPhoto(Context pContext,
	                            View myView,
	                            String pCurrContactIdString
	                            ) {
		// myView must hold an ImageView with the id emailrow_image, or the image calls below fail.
		ImageView thisImage 	= (ImageView)myView.findViewById(R.id.emailrow_image);		
		Uri person 				= Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(pCurrContactIdString));
		// A null stream means the contact has no photo, and that case shows the default user
		// drawable below.
		InputStream photo_stream= ContactsContract.Contacts.openContactPhotoInputStream(pContext.getContentResolver(), person);
		
		if (photo_stream != null) {
		    BufferedInputStream buf = new BufferedInputStream(photo_stream);
		    Bitmap my_btmp = BitmapFactory.decodeStream(buf);       
		    thisImage.setImageBitmap(my_btmp);
		    try {
				// Closing the buffered stream also closes the photo stream under it. A failure to
				// close is only printed.
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			thisImage.setImageResource(R.drawable.user); 
		}
		
	}


}
