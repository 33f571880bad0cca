/*
 * Builds the map marker bitmap for a marker row. getBitmapIconForAttractions picks a white or gold
 * color from the rating and tries a cached local image named after the server id. It can then
 * download the icon URL, and it falls back to the bundled normal pin whenever no image is
 * available. Local and downloaded images are scaled to 68 dp and passed through
 * CircleTransformation with the chosen color.
 */
package com.beldario.appid719.map_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.style.MapStyleProvider;
import com.beldario.appid719.views.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MarkerIconHelper {
	final String LOG_TAG = "MarkerIconHelper";
	private Context context;
	private MapStyleProvider colorsManager;
	private String appId = "";
	private Helper helper;
	public MarkerIconHelper(Context context, String appId){
		super();
		this.context = context;
		colorsManager = new MapStyleProvider(context);
		this.appId = appId;
		helper = new Helper(context);
	}
	
	public Bitmap getBitmapIconForAttractions(HashMap<String, String> markerItem, boolean needDownload){
		LogUtils.debug(LOG_TAG, "getBitmapIconForAttractions");
        String imageUrl = markerItem.get("icon_url");
        String serverId = markerItem.get("server_id");
        int color = Color.WHITE;
    	int ratingPlus = 0;
    	try{
    		// A missing or non-numeric rating makes parseInt throw, leaving ratingPlus at 0 and
    		// the color white.
    		ratingPlus = Integer.parseInt(markerItem.get("ratingPlus"));
    	}catch(NumberFormatException e){
    		
    	}
    	// Only ratings above 100 switch to gold, so 101 is gold and 100 stays white.
    	if(ratingPlus > 100){
    		color = Color.parseColor("#FFD700");
    	}
        Bitmap bitmap = null;
        if(imageUrl != null && !imageUrl.isEmpty()){
        	// The local file is tried first; the network is used only when that fails and
        	// needDownload is set.
        	bitmap = bitmapFromFile(serverId, color);
                if(bitmap == null && needDownload){
                    bitmap = bitmapFromUrl(imageUrl, color);
        		}
        }else{
        	bitmap = getNormalBitmap();
        }  
        if (bitmap == null){
        	LogUtils.debug(LOG_TAG, "bitmap == null");
        	bitmap = getNormalBitmap();
        }  
        return bitmap;
	}

    private Bitmap bitmapFromUrl(String url, int color) {
        Bitmap bitmap = null;
        // 68 dp in pixels for this screen, e.g. 136 px at density 2.0.
        int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());
        try {
            // Picasso's get() loads synchronously and refuses to run on the main thread, so
            // callers belong on a background thread.
            bitmap = Picasso.with(context).load(url).resize(sizeInPixels,sizeInPixels).transform(new CircleTransformation(250, 0, color)).get();
        } catch (IOException e){
            bitmap = getNormalBitmap();
        }
        return bitmap;
    }

    private Bitmap bitmapFromFile(String filename, int color){
    	Bitmap bitmap = null;
    	final File avatarFile = new File(helper.getMobotexFolder() + "pics/" + appId +"/" + filename + ".jpg");
    	int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, context.getResources().getDisplayMetrics());
        try{
            bitmap = Picasso.with(context).load(avatarFile).resize(sizeInPixels,sizeInPixels).transform(new CircleTransformation(250, 0, color)).get();
        }catch(Exception e){
            Log.e(LOG_TAG, "Exception e: " + e);
        }
    	return bitmap;
    }

    private Bitmap getNormalBitmap(){
        return drawableToBitmap(getDrawableById(R.drawable.normal_pin));
    }
	
	
	private Drawable getDrawableById(int id){
		return context.getResources().getDrawable(id);
	}
	
	private Bitmap drawableToBitmap(Drawable drawable) {
	    // A BitmapDrawable gives its bitmap directly; other drawables are drawn onto a new
	    // ARGB_8888 bitmap of their intrinsic size.
	    if(drawable instanceof BitmapDrawable) {
	        return ((BitmapDrawable)drawable).getBitmap();
	    }

	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap); 
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);

	    return bitmap;
	}

}
