/*
 * Lists the favorite markers of the current app. onCreate reads the user-table rows flagged
 * favorite=1 for this app id and has MapHelper sort them without a location. It hands the result
 * to MarkersAdapter, or shows the empty-list tip when nothing comes back. attachBaseContext runs
 * before onCreate, so the preferences manager it creates to pick the language is the one MapHelper
 * later reads the sort order from.
 */
package com.beldario.appid719.map_module;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.activities.SubActivity;
import com.beldario.appid719.database.DbManager;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.helper.MyContextWrapper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Settings;

import java.util.HashMap;

public class FavoriteListActivity extends SubActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		// Assigned here rather than in onCreate because this runs first; MapHelper reads the list
		// sort type through it.
		myPreferencesManager = new MyPreferencesManager(newBase);
		String langSelected = myPreferencesManager.loadStringPreferences("user_lang_pref");
        if (!langSelected.isEmpty()) {
        	super.attachBaseContext(MyContextWrapper.wrap(newBase, langSelected));
        }else{
        	super.attachBaseContext(newBase);
        }
	}
	
	@Override
	public void setActionBarTitle() {
	}
	@Override
	public void setTag() {
		TAG = "FavoriteListActivity";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_listview);
		TextView tv = findViewById(R.id.map_listView_no_user_markers_tip);
		ListView listView = findViewById(R.id.map_listView);
		listView.setPadding(0, 0, 0, 0);
		DbManager mainDB = new UserTable(this);
		Settings sett = new Settings();
		String app_id = sett.getAppId(this);
		String[] projections = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "map_name", "author"};
		String where = "favorite=? AND app_id=?";
		String[] whereArgs = {"1", app_id};
		String orderBy = "id";
		String groupBy = null;
		String having = null;
		SparseArray<HashMap<String, String>> favorites = mainDB.select(projections, where, whereArgs, groupBy, having, orderBy, null);
		if(favorites != null && favorites.size() > 0){
			tv.setVisibility(View.GONE);
			MapHelper mapHelper = new MapHelper(myPreferencesManager);
			// A null location leaves every distance at 0, so the adapter shows no distance text;
			// null circle views skip the favorite badge updates.
			listView.setAdapter(new MarkersAdapter(FavoriteListActivity.this, mapHelper.sortData(null, favorites), null, null));
		}else{
			tv.setVisibility(View.VISIBLE);
		}
		mainDB.closeDatabase();
	}
}
