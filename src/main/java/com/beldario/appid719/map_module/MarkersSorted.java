/*
 * Pairs a marker row with its distance and recommended flag for sorting. compareTo is written in
 * reverse, so Collections.reverseOrder yields recommended items first, then A to Z when the static
 * sortType is 1, else nearest first.
 */
package com.beldario.appid719.map_module;

import java.util.HashMap;

public class MarkersSorted implements Comparable{
	final String LOG_TAG = "MarkersSorted";
	public HashMap<String, String> item;
	public float distance = 0;
	private boolean isRecommended = false; 
	public static int sortType = 0;//0 - distance, 1 - alphabet
	public MarkersSorted(HashMap<String, String> item, float distance, boolean isRecommended){
		this.item = item;
		this.distance = distance;
		this.isRecommended = isRecommended;
	}
	@Override
	public int compareTo(Object other) {
		MarkersSorted compare = (MarkersSorted)other;
		// A recommended item ranks greater than one that is not, so after reversal it comes first.
		if(isRecommended != compare.isRecommended){
			return isRecommended ? 1 : -1;
		}
		
		// Alphabetical order needs both names; otherwise distance decides.
		if(sortType == 1 && compare.item.get("name")!=null && item.get("name") != null){
			return compare.item.get("name").compareToIgnoreCase(item.get("name"));
		}
		return Float.compare(compare.distance, distance);
	}
}
