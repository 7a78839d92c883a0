package com.lorsatec.groupemail.core;

import com.lorsatec.utils.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * equals and hashCode use name and address only. compareTo uses address only, so two entries with
 * the same address but different names compare as 0 without being equal.
 */
public class Email  implements Comparable<Email> {
	private String name;
	public String getName() {
		return name;
	}
	private String address;
	public String getAddress() {
		return address;
	}
	private String contactId;
	public String getContactId() {
		return contactId;
	}	
	
	/**
	 * @param pName - the name of the contact
	 * @param pContactId - the contact id of the user (long converted to string)
	 * @param pAddress - An address, phone or email
	 */
	public Email(String pName, String pContactId,  String pAddress) {
		
		// Only name is normalised: null becomes "". contactId and address are stored as given and
		// may be null.
		if (pName == null){
			this.name = "";
		}else{
			this.name = pName;
		}
		
		this.contactId		= pContactId;
		this.address		= pAddress;
	}
	
	/**
	 * "Ann Marie Lee" becomes "Lee, Ann Marie". With no space the trimmed input is returned. A
	 * null input is caught, logged and returned as null.
	 */
	public static String getLastNameFirst(String pFullName){
		final String methodName ="getLastNameFirst()";  
		String myName			= pFullName;
		
		try{
			// we might have stuff like a name followed by (1A)
			myName	= myName.trim(); 
				
		    int lastSpace 	= myName.lastIndexOf(" ");
		    if (lastSpace <0){
		    	return myName;  			    	 		    	
		    }
		    
		    String lastName	= myName.substring(lastSpace);
		    lastName		= lastName.trim();
		    
		    String firstName 	= myName.substring(0, lastSpace);
		    firstName			= firstName.trim();
		    
		    String lastFirst	= lastName + ", " + firstName;
		    
		    return lastFirst;
		    
		}catch(Exception e){
			MyLog.writeErrorLog(TAG, methodName + " caught ",e);
			return myName ;  		
		} 
		  
	}

	public String toString() {
		String me = this.getName() + "/" + this.getContactId() + "/" + this.getAddress();
		return me;
	}

	public String toStringForView() {
		String me = this.getName() + "/" + this.getAddress();
		return me;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Email) {
			Email that = (Email)obj;
	    	return this.equals(that);
		}else{
	    	return super.equals(obj);
		} 
	    
	}
	
	public boolean equals(Email pThat) {
		boolean equals = false;
		// Any null name or address among the four makes the result false. An Email with a null
		// address is therefore not equal even to itself. A null pThat passed directly throws
		// NullPointerException.
		if ((this.name == null )
		||  (pThat.getName() == null )
		||  (this.address == null )
		||  (pThat.address == null )

				){
			equals = false;
			return equals;
		}
		
		// contactId is not compared, so the same name and address under different contact ids
		// count as equal.
		if (    (this.name.equals(pThat.getName()))  // not sure what happens when got both of these.
		    && (this.address.equals(pThat.address))
		   ){
			equals = true;
		}
		return equals;	
	}

	/**
	 * Keeps the first occurrence of each entry and preserves input order. Duplicates are detected
	 * through hashCode/equals and logged.
	 */
	public static ArrayList<Email> removeDuplicatesWithOrder(ArrayList<Email> arlList) {
		String methodName = "removeDuplicatesWithOrder()";
       

        // Create a HashSet
        HashSet<Email> set = new HashSet<Email>();
        
        // Create an empty ArrayList
        ArrayList<Email> newList = new ArrayList<Email>();
 
        // Traverse through the first list
        for (Email email : arlList) {
            // If this element is not present in set,
            // then add it to set and also to list
            if (set.add(email)){
                newList.add(email);
            }else{
            	String logMsg = methodName + " found a dupe:" + email.toString();
            	Helper.writeLog(TAG, logMsg);
            }
        }
 
        return newList;

    }

	private static final String TAG = "Email";

  	@Override
    public int hashCode() {
    	// The sum covers exactly the fields equals compares, so equal emails hash alike.
    	int hashCode = 31; // arbitrary prime 
    	hashCode = hashCode +  (name == null ? 0 : this.name.hashCode());
    	hashCode = hashCode +  (address == null ? 0 : this.address.hashCode());
    	return hashCode;
    }

	@Override
	public int compareTo(Email another) {
    	// Returns 0 when either address is null or another is null.
    	int result = 0;
        if ( (another != null)
        &&   (another.address != null)
        &&   (this.address != null) ) {
        	result = this.address.compareTo(another.address) ;	
        }
        return result;
	}

	/**
	 * A null list, or a null or empty filter, returns the same list instance rather than a copy.
	 * Otherwise the match is a case-insensitive substring test on the address, using the default
	 * locale. Entries with a null address are dropped.
	 */
	public static ArrayList<Email> filterEmails(ArrayList<Email> pArlEmails, String pFilter) {
		String methodName = "filterEmails()";

	    MyLog.writeLog(TAG, methodName + " entered is with[" + pFilter + "]");        
	    	       
    	ArrayList<Email> arlLocalEmails = null;
 
    	if (    (pArlEmails == null )
    	    ||  (pFilter == null)
    	    || (pFilter.length()<1)){
	    	arlLocalEmails =  pArlEmails;
    	}else{
		    String thisFilter 	= pFilter;
		    Locale locale		= Locale.getDefault();
			thisFilter	= thisFilter.toUpperCase(locale);
    		
			 
		    arlLocalEmails = new ArrayList<Email>(); 
	  
		    Iterator<Email> iterator = (pArlEmails.iterator()); 	   
		    while (iterator.hasNext()){
		    	Email localEmail =iterator.next();
			        	       
		 	 	if (localEmail.getAddress() == null){ 
		 	 		continue;
		 	 	}
		 	 	
		 	 	String upperName	= localEmail.getAddress().toUpperCase(locale);
			    boolean checkit = false;
			      
			    // most could be startswith		    	
			    if (!upperName.startsWith(thisFilter)){
			    	 	
			    	 //we need contains
			    	if (upperName.contains(thisFilter)){
			    	 	checkit	= true; 
			    	}
			     	
			    }else{
			    	checkit	= true;
			    } 	 			     
			     			      
			    if (checkit == false ){
			      	continue;
			    }
			      	  
			    arlLocalEmails.add(localEmail);// we want this email
				
		    }
    	}
	    return arlLocalEmails;
	}

	/**
	 * This is a linear scan with equals(Email) rather than a hash lookup. An entry with a null
	 * field is never found, even if it is in the set.
	 */
	public static boolean contains(HashSet<Email> pContacts,  Email pThis) {
		boolean returnVal = false;
		
		Iterator<Email> myIt = pContacts.iterator();

	    while (myIt.hasNext()){
	    	Email test=  myIt.next();

	    	if (test.equals(pThis)){
	    		returnVal = true;
	    		break;
	    	}
	    }
		
		return returnVal;
	}


}
