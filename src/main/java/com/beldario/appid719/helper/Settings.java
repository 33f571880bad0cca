/*
 * Holds fixed configuration for app id 719: store SKUs, server base addresses and API paths,
 * analytics and ad identifiers, and feature flags. The instance methods build the SQLite download
 * address and the local database file name from the id that getAppId returns. getDbFileName
 * prefers the path that OfflineMapManager finds for the patch expansion file, and falls back to
 * the name built from the id.
 */
package com.beldario.appid719.helper;

import android.content.Context;
import android.util.Log;

import com.beldario.appid719.offline.OfflineMapManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Settings {
	final private static String TAG = "Settings";	
	private static final String ID = "719";

	/**
	 * Resolves to offline_map_access719.
	 */
	public static final String MAP_SKU = "offline_map_access"+Settings.ID;
	public static final String MAP_SKU_SALE= "offline_map_access_sale";

	public static final boolean SHOW_OFFLINE_MAP = true;

    private static final String CENTER_MENU = "/api.php?action=getMainMenuV2&lang=";

	public static final String MAIN_URL2 = "http://api.mt.example";
	public static final String MAIN_URL = "http://mt.example";
	
	public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";
	public static final String APP_RELATIONS2 = "/api.php?action=getRelation&relationVersion=3";

	
	public static final String ADMOB_FOR_MAP = "YOUR_ADMOB_AD_UNIT_ID";
		
	public static final  String ANALYTICS_FOR_GUIDE = "YOUR_ANALYTICS_ID_GUIDE";
	public static final  String ANALYTICS_FOR_EASYMAP = "YOUR_ANALYTICS_ID_EASYMAP";
	public static final  String ANALYTICS_FOR_SEPARATE_GUIDE = "YOUR_ANALYTICS_ID_SEPARATE_GUIDE";
	
	public static final  String ANALYTICS_FOR_TOURISTS =  "YOUR_ANALYTICS_ID_TOURISTS";
	public static final  String ANALYTICS_FOR_TOURISTS_WITH_DATE =  "YOUR_ANALYTICS_ID_TOURISTS_WITH_DATE";
	public static final  String ANALYTICS_FOR_RESIDENTS = "YOUR_ANALYTICS_ID_RESIDENTS";
	
	public static final  String ANALYTICS_FOR_SHOW_COMPANY_INFO = "YOUR_ANALYTICS_ID_SHOW_COMPANY_INFO";
	public static final  String ANALYTICS_FOR_SERVICES = "YOUR_ANALYTICS_ID_SERVICES";
	public static final  String ANALYTICS_FOR_REMINDERS = "YOUR_ANALYTICS_ID_REMINDERS";
	public static final  String ANALYTICS_FOR_REMINDERS_CITY_GUIDES = "YOUR_ANALYTICS_ID_REMINDERS_CITY_GUIDES";
		
	public static final  String FLURRY_GUIDE = "YOUR_FLURRY_API_KEY_GUIDE";
	public static final  String FLURRY_GUIDE_SEPARATE = "YOUR_FLURRY_API_KEY_GUIDE_SEPARATE";
	public static final  String FLURRY_OFFLINE_MAPS = "YOUR_FLURRY_API_KEY_OFFLINE_MAPS";
	public static final  String FLURRY_OFFLINE_MAPS_ALONE = "YOUR_FLURRY_API_KEY_OFFLINE_MAPS_ALONE";
    public static final boolean isLoadImagesFromWeb = true;
    public static final boolean isEasyMap = true;
    public static final boolean isUserCanChangeId = false;

    /**
     * Uses the device's language code. With German as the language and app id 719, the query ends
     * in lang=de&appId=719.
     */
    public static String getCenterMenuUrl(String appId){
        return MAIN_URL2 + CENTER_MENU + Locale.getDefault().getLanguage() + "&appId=" + appId;
    }



	public final static int USER_DB_VERSION = 5;

	/**
	 * The path after MAIN_URL ends in /files/sqliteForAll/719/main.sqlite.
	 */
	public String getSqliteUrl(Context context) {
		return MAIN_URL+"/files/sqliteForAll/" + getAppId(context) + "/main.sqlite";
	}
	public String getDbFileName(Context context, String appId) {
		// An anonymous subclass with an empty updateZipStatus is created only to look up the patch
		// expansion file path.
		OfflineMapManager offlineMapManager = new OfflineMapManager(context,
				getAppId(context),
				new MyPreferencesManager(context)
		) {
			@Override
			public void updateZipStatus(String status) {

			}
		};
		String filePath = offlineMapManager.getAPKExpansionFiles("patch");
		// Without the expansion file the database goes by the name it had before.
		return filePath.isEmpty() ? getDbFileNameIfDbNotExisting(context) : filePath;
	}
	
	
	public static boolean isDbPath(String path){		
		String regexpPatternMainSqlite = "^main[0-9]+.sqlite";		
		Pattern p = Pattern.compile(regexpPatternMainSqlite);
		Matcher matcher = p.matcher(path);		
		return !matcher.find();
	}
	/**
	 * Returns main719.sqlite.
	 */
	public String getDbFileNameIfDbNotExisting(Context context){
		return "main" + getAppId(context) + ".sqlite";
	}
	

	/**
	 * Logs on every call and returns the fixed ID, whatever context is passed.
	 */
	public String getAppId(Context context) {
		Log.d(TAG,"ID: "+ID);
		return ID;
	}

	
}
