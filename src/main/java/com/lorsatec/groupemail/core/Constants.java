/*
 * Holds app-wide build switches, activity request codes and a run-time logging flag, and builds
 * the ad request used when loading ads. Helper reads the logging flag before each log write.
 */
package com.lorsatec.groupemail.core;

import com.google.android.gms.ads.AdRequest;

public class Constants {

	/**
	 * Unlike the other switches this one is mutable. setLogging changes it at run time, and
	 * Helper's log wrappers follow the new value from their next call.
	 */
	private static boolean LOGGING							= true;

	public static final boolean isTesting					= false;
	public static final boolean isAdsVersion				= true;
	public static final boolean DO_TEST_ADS					= true;
	private static final boolean areDoingOnlyGoogle			= true;
	
	public static final String	PACKAGE_NOVERSION	= "com.lorsatec.groupemail";
	public static final String	PACKAGE         	= "com.lorsatec.groupemail"; 
	public static final String	mMarketUrl        	= "http://market.android.com/search?q=pname:";

	/**
	 * Request codes 0 to 3 are distinct, so each started activity can be told apart by its code.
	 */
	public static final int		ACTIVITY_SETTINGS		= 0;
	public static final int		ACTIVITY_HELP			= 1;
	public static final int		ACTIVITY_GETGROUPMANAGER		= 2;
	public static final int		ACTIVITY_FEEDBACK		= 3;

	public static final String ERROR01           		=  "ERR01";

	public static boolean isLogging() {
		return LOGGING;
	}

	public static void setLogging(boolean pLogging) {
		LOGGING = pLogging;
	}
    
    /**
     * Returns true whatever the areDoingOnlyGoogle field holds.
     */
    public static boolean areDoingOnlyGoogle() {
    	return true;   	
    }
    
    public static AdRequest getAdRequest(){
    	// With DO_TEST_ADS true, the request registers the listed test devices. Otherwise a plain
    	// request with no test devices is built.
    	if (DO_TEST_ADS){  
        	return new AdRequest.Builder()
        	// Testing
        	.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
        	.addTestDevice("E07EF2CC1627E6F8C19D73AEF8A4577F")
        	.addTestDevice("051393C82CA746497F394877F4BB5D11")
        	.addTestDevice("096276C9D4C4BA1388EA8026094C3658")
        	.addTestDevice("7D6620E4C07AC76FB8630E3D85FD13B12")
        	.addTestDevice("F5FF50395087BF82D03B185DE9DFBD6A")
        	.addTestDevice("734F27F31D10E5C760E1CD00B0A65639")
        	.addTestDevice("B2B417CAB672C6300D8563FB50F57891")
        	.build(); 		        
    	}
		return new AdRequest.Builder()
        .build(); 

    }

}
