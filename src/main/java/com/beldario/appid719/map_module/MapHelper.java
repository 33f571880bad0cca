/*
 * Turns database marker rows into an ordered MarkersSorted array and parses coordinates from those
 * rows. sortData reads the list sort type and stores it in the static MarkersSorted.sortType that
 * compareTo consults. It then wraps each row with its distance and recommended flag, and sorts.
 * The coordinate helpers fall back to 0 for a missing row, key or number, and isPointInMap checks
 * a position against four borders read from Prefs.
 */
package com.beldario.appid719.map_module;

import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MapHelper {
	private final int LIMIT_GOOGLE = 100;
	
	MyPreferencesManager myPreferencesManager;
	
	public MapHelper(MyPreferencesManager myPreferencesManager) {
		super();
		this.myPreferencesManager = myPreferencesManager;
	}

	public MapHelper(){
		
	}
	
	/**
	 * @param location - current location
	 * @param markers - unsorted array from database
	 * @return sorted array from nearest to farest
	 */
	public MarkersSorted[] sortData(Location location, SparseArray<HashMap<String, String>> markers){
		// Without a preferences manager the sort type stays 0, the distance order.
		int sortType = 0;
		if(myPreferencesManager != null){
			sortType = myPreferencesManager.loadIntPreferences("maplist_sort_type");
			Log.d("MapHelper", "sortType = "+sortType);
		}
		MarkersSorted[] markersUnSortedArray = null;
        if(markers != null){
        	int count = markers.size() < 300 ? markers.size() : LIMIT_GOOGLE;
        	markersUnSortedArray = new MarkersSorted[markers.size()];
        	// Must be set before Arrays.sort, since compareTo reads this static field rather than
        	// a per-call value.
        	MarkersSorted.sortType = sortType;
			for(int i = 0; i < markers.size(); i++){
				HashMap<String, String> markerItem = markers.get(i);
				Location itemLocation = new Location("itemLocation");
				itemLocation.setLatitude(MapHelper.getLatitudeFromHashMap(markerItem));
				itemLocation.setLongitude(MapHelper.getLongitudeFromHashMap(markerItem));
				float distance = 0;
				if(location != null){
					// distanceTo returns meters, so 2500 m becomes 2.5 km; with no location every
					// distance stays 0.
					distance = location.distanceTo(itemLocation) / 1000;//in kilometers					
				}
				String recommendedStr = markerItem.get("recommended");
				// Only the exact string "1" counts as recommended; a missing key gives false.
				boolean recommended = recommendedStr != null ? recommendedStr.equals("1") : false;
				MarkersSorted markerSorted = new MarkersSorted(markerItem, distance, recommended);
				markersUnSortedArray[i] = markerSorted;
			}       
	        // compareTo is written in descending terms, so the reversed order puts recommended
	        // items first, then nearest first or A to Z.
	        Arrays.sort(markersUnSortedArray, Collections.reverseOrder());
	        Log.d("MapHelper", "markersUnSortedArray = "+markersUnSortedArray.length);
        }
        // Null when markers is null.
        return markersUnSortedArray;
	}
	/**
	 * @param markerItem database item from list
	 * @return latitude in double
	 */
	public static double getLatitudeFromHashMap(HashMap<String, String> markerItem){
		double latitude = 0;
		if(markerItem!=null){
			String latStr = markerItem.get("latitude");
			if(latStr!=null){
				try{
					// A malformed value leaves latitude at 0 instead of throwing.
					latitude = Double.parseDouble(latStr);
				}catch(NumberFormatException e){
					
				}
			}
		}
		return latitude;
	}
	/**
	 * @param markerItem database item from list
	 * @return longitude in double
	 */
	public static double getLongitudeFromHashMap(HashMap<String, String> markerItem){
		double longitude = 0;
		if(markerItem!=null){
			String longStr = markerItem.get("longitude");
			if(longStr!=null){
				try{
					longitude = Double.parseDouble(longStr);
				}catch(NumberFormatException e){
					
				}				
			}
		}
		return longitude;
	}
	/**
	 * checks if current position is inside of offline map.
	 * @param latitude - latitude of current position
	 * @param longitude - longitude of current position
	 * @return position is in or out of map
	 */
	public static boolean isPointInMap(double latitude, double longitude){
		String leftStr = Prefs.getLeftBorder();
	    String bottomStr = Prefs.getBottomBorder();
	    String rightStr = Prefs.getRightBorder();
	    String topStr = Prefs.getTopBorder();
	    double left = 0;
	    double bottom = 0;
	    double right = 0;
	    double top = 0;
	    if(!leftStr.equals("")){
	    	try{
	    		left = Double.parseDouble(leftStr);
	    	}catch(NumberFormatException e){
	    		
	    	}
	    }
	    if(!bottomStr.equals("")){
	    	try{
	    		bottom = Double.parseDouble(bottomStr);
	    	}catch(NumberFormatException e){
	    		
	    	}
	    }
	    if(!rightStr.equals("")){
	    	try{
	    		right = Double.parseDouble(rightStr);
	    	}catch(NumberFormatException e){
	    		
	    	}
	    }
	    if(!topStr.equals("")){
	    	try{
	    		top = Double.parseDouble(topStr);
	    	}catch(NumberFormatException e){
	    		
	    	} 	    		    		
	    }
	    // Borders that are empty or unparsable count as 0, and the strict comparisons put points
	    // on an edge outside. With left 10, right 20, bottom 40 and top 50, the point at latitude
	    // 45, longitude 15 is inside, while longitude 20 is not.
	    return left < longitude && longitude < right && latitude > bottom && latitude < top;
	}
}
