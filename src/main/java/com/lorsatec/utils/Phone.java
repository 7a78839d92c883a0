package com.lorsatec.utils;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

public class Phone {


    public Phone() {	
    }
    
	/**
     * Returns whether this app is running on an emulator.
     * 
     * @return whether the device is an emulator
     */
    public static boolean isEmulator() {
    	boolean isEmulator		= false;
    	String model			= "";
    	try{
    		model				= android.os.Build.MODEL; 
    		if (model != null){
    			if ((model.equals("sdk")) 
    					|| (model.equals("google_sdk")) 
    					|| (model.contains("mulator"))
    					){
    				isEmulator	= true;
    			}        	
    		}
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	return isEmulator;
    }
        
	    /**
	     * Returns whether the given phone id is one of the known phones.
	     * 
	     * @param pPhoneId android unique  phone id
	     * @return whether the id belongs to one of the known phones
	     */
	    public static boolean isMyPhone(String pPhoneId) {
	    	boolean isMyPhone			= false;

	    	try{
	
		    	int numberOfPhones	= Constants.myPhones.length; 
	    		
		    	
		    	for (int i=0; i<numberOfPhones; i++){
		    		
		    		String myString	= Constants.myPhones[i];
		    		if (myString.equals(pPhoneId)){
		    			return true;
		    		}
		    	}
		    	
	    	}catch (Exception e){
	    		MyLog.writeErrorLog(TAG,"isMyPhone() myPhoneId=" +pPhoneId+" caught error:", e);
	    	}
	
	    	return isMyPhone;
	
	    }

		private static final String TAG = "Phone";
	    
	    
	    
		/**
		 * The result is exactly PhoneNumberUtils.isWellFormedSmsAddress for the input.
		 */
		public static boolean isValidSMSNumber(String pNumberDataSMS) {
			boolean		isValidNumber					= true;
			
			if (PhoneNumberUtils.isWellFormedSmsAddress(pNumberDataSMS) == false){
				isValidNumber							= false;
			}
			return isValidNumber;
		}

		/**
		 * Every character must pass PhoneNumberUtils.isDialable. An empty string returns true, and
		 * a null one throws NullPointerException.
		 */
		public static boolean isDialableNumber(String pNumberDataSMS) {
			boolean		isDialableNumber					= true;
			int numberOfChars								= 0;
			
			numberOfChars									= pNumberDataSMS.length();
			

			for (int i=0; i<numberOfChars; i++){
				char myChar									= pNumberDataSMS.charAt(i);
				if (PhoneNumberUtils.isDialable(myChar)== false){
					isDialableNumber						= false;
					break;
				}			
			}
			return isDialableNumber;
		}
}
