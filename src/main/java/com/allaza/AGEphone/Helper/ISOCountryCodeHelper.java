/*
 * When the class loads, builds a sorted list of countries from the device's available locales,
 * each shown as its display name in the default locale's language followed by its code, such as
 * "Germany (DE)". A parallel list holds the ISO codes at matching indices. The WithBlankEntry
 * variants copy both lists and end with an extra "other" entry paired with
 * UNDEFINED_COUNTRY_IDENTIFIER, so index i picks the same country in each pair.
 */
package com.allaza.AGEphone.Helper;

import android.text.TextUtils;

import com.allaza.agephonelibrary.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ISOCountryCodeHelper 
{
	// public static members
	
	public static Set<String> countryCodes = new HashSet<String>(Arrays.asList(Locale.getISOCountries()));
	
	public static String ANY_COUNTRY_IDENTIFIER = "ANY";
	
	public static String NONE_COUNTRY_IDENTIFIER = "NONE";
	
	public static String UNDEFINED_COUNTRY_IDENTIFIER = "UNDEFINED";
	
	
	
	// public static members (filled from the available locales)
	
	public static LinkedList<String> countryList = null;
	public static LinkedList<String> countryListWithBlankEntry = null;
	public static LinkedList<String> countryISOCodeList = null;
	public static LinkedList<String> countryISOCodeListWithBlankEntry = null;
	
	
	
	
	
	// init
	
	static 
	{
		countryList = new LinkedList<String>();
		countryListWithBlankEntry = new LinkedList<String>();
		countryISOCodeList = new LinkedList<String>();
		countryISOCodeListWithBlankEntry = new LinkedList<String>();
		
		Map<String, String> countryMap = new HashMap<String, String>();
		
		
		Locale[] locales = Locale.getAvailableLocales();

	    for (Locale locale : locales) 
	    {
	        String countryCode = locale.getCountry().trim();
	        String countryName = locale.getDisplayCountry().trim();
	        
	        // check for empty strings
	        if(TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(countryName))
	        {
	        	continue;
	        }
	        
	        String display = countryName + " (" + countryCode + ")";

	        // filter duplicate entries
	        if(!countryMap.containsKey(display))
	        {
	        	countryMap.put(display, countryCode);
	        	countryList.add(display);
	        }
	    }
	    
	    // Sorting is by display text, so the code list built next follows name order.
	    Collections.sort(countryList);
	    
	    for(String country: countryList) 
	    {
	    	String isoCountryCode = countryMap.get(country);
	    	// Every entry in countryList was stored in countryMap, so this check holds.
	    	Objects.requireNonNull(isoCountryCode);
	    	
	    	countryISOCodeList.add(isoCountryCode);
	    	
			countryListWithBlankEntry.add(country);
			countryISOCodeListWithBlankEntry.add(isoCountryCode);
	    }
	    
		countryListWithBlankEntry.add(StringFormatter.getString(R.string.other));
		countryISOCodeListWithBlankEntry.add(ISOCountryCodeHelper.UNDEFINED_COUNTRY_IDENTIFIER);
	}
}
