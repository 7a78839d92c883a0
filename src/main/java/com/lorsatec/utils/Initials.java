package com.lorsatec.utils;

import java.util.StringTokenizer;

public class Initials {

	private static final String TAG="Initials";

	public Initials() {
		
	}
	
	  /**
	   * Spaces and parentheses both delimit tokens: "Mary Jo (MJ) Smith" gives "MJMS". Tokens
	   * starting with other characters are skipped. If nothing qualifies, the whole trimmed string
	   * is returned. A null input is caught and yields "".
	   */
	  public static String getInitials(String pString ){
		  final String methodName ="getInitials()";  
		  StringBuffer sBInitials				= new StringBuffer();
		  String myInputString = pString;
		  
		  try{ 
			  // start with trimming the string; it usually has a name at this moment 
			  String tempString	= myInputString; tempString=tempString.trim();  
			  
			  StringTokenizer st = new StringTokenizer( tempString ," \t\n\r\f()");
			  while (st.hasMoreTokens()) {  
				// grab the first character and append it to the sBInitials 
				String tempToken 	= st.nextToken(); 
				// StringTokenizer never returns empty tokens, so charAt(0) cannot fail.
				char	firstChar	= tempToken.charAt(0);	  
				if (isAlphabeticOrDigit(firstChar)){
					sBInitials		= sBInitials.append(firstChar);
				}
			  }  	  

			  if (sBInitials.length() < 1){
				  // no initials found, so use the whole string
				  sBInitials		= sBInitials.append(tempString); 
				  
			  } 
		  }catch (Throwable e){
			  MyLog.writeErrorLog(TAG, methodName + " caught error:",e);			  
		  }

		  return sBInitials.toString() ;
	  } 
	  
	  private static boolean isAlphabeticOrDigit(char myChar){ 
		  boolean isAlphabeticOrDigit	= false;
		  
		  if (Character.isLetter(myChar)){
			  isAlphabeticOrDigit		= true;

		  }else if (Character.isDigit(myChar)){
			  isAlphabeticOrDigit		= true;

		  }
		  return isAlphabeticOrDigit;
	  }

}
