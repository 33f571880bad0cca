/*
 * Feeds a ListView from a MarkersSorted array, rendering a native ad row for entries without a
 * marker row and a marker row otherwise. The constructor reads the user's routes and favorite
 * count once. It uses them to drive the optional big and small circle views, which the favorite
 * buttons also receive later. getView fills each marker row from its map and resolves the map name
 * through a cached MapList query. A row tap hands the marker back to a FavoriteListActivity as its
 * result.
 */
package com.beldario.appid719.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.ads.NativeAdFactory;
import com.beldario.appid719.database.MapList;
import com.beldario.appid719.database.RouteTable;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.style.MapStyleProvider;
import com.beldario.appid719.views.BigCircleView;
import com.beldario.appid719.views.SmallCircleView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

/**
 * Class creates views for items in listView. It can create 2 types of items. One is for different banners and second is for list item
 */
public class MarkersAdapter extends BaseAdapter {

	MarkersSorted[] array;
	Context context;
	int mainColor;
	FavoriteHelper favoriteHelper;
	SparseArray<HashMap<String, String>> routes;
	boolean isUserHaveRoutes = false;
	BigCircleView circleView;
	SmallCircleView circleSmallView;
	NativeAdFactory nativeAdsHelper;
	HashMap<String, String> itemTypes = new HashMap<String, String>();

	/**
	 * array must not be null: its length is logged here and returned by getCount.
	 */
	public MarkersAdapter(Context context, MarkersSorted[] array, BigCircleView circleView, SmallCircleView circleSmallView){
		this.context = context;
		this.array = array;
		MapStyleProvider colorsManager = new MapStyleProvider(this.context);
		mainColor = colorsManager.getMainColor();
		this.circleView = circleView;
		this.circleSmallView = circleSmallView;
		RouteTable db = new RouteTable(this.context);
		// routes stays null unless the route table exists; isUserHaveRoutes is true only with at
		// least one route.
		if(db.isTableExists()){
			String[] projectionsRoutes = {"id", "name"};
			String orderBy = "id ASC";
			routes = db.select(projectionsRoutes, orderBy);
			if(routes.size() > 0){
				isUserHaveRoutes = true;
			}
		}
		// The route table is closed whether or not it existed.
		db.closeDatabase();
        favoriteHelper = new FavoriteHelper(this.context);
		int currentFavoritesCount = favoriteHelper.getFavoriteCount();
		if(circleView != null){
			circleView.setCircleText(currentFavoritesCount + "");
			// With no favorites yet the big circle starts vibrating.
			if(currentFavoritesCount == 0){
				circleView.startVibration();
			}
		}
		if(circleSmallView != null){
			// The small circle appears only when favorites exist but no routes do.
			if(currentFavoritesCount > 0 && !isUserHaveRoutes){
				circleSmallView.showCircleWithAnimate();
			}
		}
        nativeAdsHelper = new NativeAdFactory(this.context);
		Log.d("MarkersAdapter", "array.length 1 = "+this.array.length);
	}
	
	@Override
	public int getCount() {
		return array.length;
	}

	static class ViewHolder{
		TextView title;
        ImageView icon;
		TextView distanceTv;
		TextView itemType;
		TextView descriptionTv;
		ImageView favoriteButton;
	}
	/**
	 * Rows are read from the array directly, so getItem and getItemId carry no data.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final HashMap<String, String> item = array[position].item;
		// A null item marks an ad slot; an IllegalArgumentException from the ad factory is
		// reported and replaced by an empty TextView so the list still gets a view.
		if(item==null){
			View mAdView;
			try {
                mAdView = nativeAdsHelper.createView(inflater, parent);
			}catch (IllegalArgumentException e) {
				FlurryUtil.onError("ads", "getAdForList", e);
				mAdView = new TextView(context);//fallback view
			}
			return mAdView;
		}else{
			final ViewHolder vh = new ViewHolder();
	    	// An ad row's FrameLayout or fallback TextView is not reused for a marker row; a new
	    	// item layout is inflated instead.
	    	if(convertView == null || convertView instanceof FrameLayout || convertView instanceof TextView){
	    		 convertView = inflater.inflate(R.layout.contacts_listview_item, parent, false);
	    	}
			vh.title = convertView.findViewById(R.id.contacts_listview_title);
            vh.icon = convertView.findViewById(R.id.contacts_listview_icon);
			vh.distanceTv = convertView.findViewById(R.id.contacts_listview_cite);
			vh.itemType= convertView.findViewById(R.id.contacts_listview_type);
			vh.descriptionTv = convertView.findViewById(R.id.markers_adapter_description);
			vh.favoriteButton = convertView.findViewById(R.id.contacts_listview_favorite_button);
			Object nameObj = item.get("name");
			if(nameObj != null){
				vh.title.setText(nameObj.toString());
			}
            String imageUrl = item.get("icon_url");
            if(imageUrl != null && !imageUrl.equals("")){
                vh.icon.setVisibility(View.VISIBLE);
                // Picasso shows the small no-image placeholder until the icon URL loads.
                Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_noimage_small).into(vh.icon);
            }else{
                vh.icon.setVisibility(View.GONE);
            }
			// A distance of 0 means no location was given, and the distance text is cleared.
			if(array[position].distance != 0){
				if(Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")){
					// Distance is stored in kilometers; for US and GB locales it is divided by
					// 1.609344, so 5 km shows as "3.11" miles.
					float miles = (float)(array[position].distance/1.609344);
					vh.distanceTv.setText(String.format("%.2f", miles)+" "+context.getString(R.string.default_mills));
				}else{
					vh.distanceTv.setText(String.format("%.2f", array[position].distance)+" "+context.getString(R.string.default_kilometers));
				}
				// The distance text takes the style's main color, read once in the constructor.
				vh.distanceTv.setTextColor(mainColor);
			}else{
				vh.distanceTv.setText("");
			}
			String mapId = item.get("map_id");
			String markerType = getTypeByMapId(mapId);
			vh.itemType.setText(markerType);
			String description = item.get("description");
			if(description != null && !description.equals("")){
				vh.descriptionTv.setVisibility(View.VISIBLE);
				vh.descriptionTv.setText(description);
			}else{
				vh.descriptionTv.setVisibility(View.GONE);
			}
			// The star shows whether this server id is already a favorite; the click handler
			// installed next receives the circle views and route flag so it can update them.
			if(favoriteHelper.checkObjectIdInDBFast(item.get("server_id"))){
				Picasso.with(context).load(R.drawable.ic_star_black_36dp).into(vh.favoriteButton);
			}else{
				Picasso.with(context).load(R.drawable.ic_star_border_black_36dp).into(vh.favoriteButton);
			}
			favoriteHelper.setOnClickListenerFromMarkers(vh.favoriteButton, item, circleView, circleSmallView, isUserHaveRoutes);
	    	convertView.setOnClickListener(new View.OnClickListener() {
		    	@Override
	        	public void onClick(View v) {
		    		open(item);
	        	}
	    	});
	    	return convertView;
		}
	}
	/**
	 * Returns the map name for a marker's map id. A cached name is returned at once; otherwise the
	 * MapList table named by Settings is queried and a found name is cached. Only found names are
	 * cached, so an id with no row is queried again on every call, and a null or empty id gives an
	 * empty string.
	 */
	private String getTypeByMapId(String mapId){
		String type = "";
		if(mapId != null && !mapId.equals("")){
			type = itemTypes.get(mapId);
			if(type != null && !type.equals("")){
				return type;
			}
			Settings sett = new Settings();
	    	String mapTableName = sett.getDbFileName(context, "MarkersAdapter");
			MapList db = new MapList(context, mapTableName);
			String[] projectionsMapType = {"map_name"};
			String where = "map_id=?";
			String[] whereArgs = {mapId};
			if(db.isTableExists()){
				SparseArray<HashMap<String, String>> mapItem = db.select(projectionsMapType, where, whereArgs, null, null, null, null);
				if(mapItem!= null && mapItem.size() > 0){
					type = mapItem.get(0).get("map_name");
		    		itemTypes.put(mapId, type);
				}
			}
			db.closeDatabase();
		}
		return type;
	}
	
	/**
	 * Acts only inside FavoriteListActivity, where it returns the marker's coordinates, name and
	 * server id (as search_server_id) with RESULT_OK and closes that screen. context must be an
	 * Activity, because it is cast before the type check.
	 */
	private void open(HashMap<String, String> item){
		Activity activity = (Activity)context;
		if (activity instanceof FavoriteListActivity) {
			Intent data = new Intent();			
			data.putExtra("latitude", Double.valueOf(item.get("latitude")));
			data.putExtra("longitude", Double.valueOf(item.get("longitude")));
			data.putExtra("name", item.get("name"));
			data.putExtra("search_server_id", item.get("server_id"));			
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();				
		}		
	}
}
