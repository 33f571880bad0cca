/*
 * On the download-finished action, this broadcast receiver makes a DownloadActivity reload, apply
 * and redraw its download state.
 */
package com.beldario.appid719.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beldario.appid719.activities.DownloadActivity;

public class UnzipReceiver extends BroadcastReceiver {

    static final String TAG = "UnzipReceiver";
    Activity activity;
    /**
     * When built this way the activity is null, so onReceive only logs.
     */
    public UnzipReceiver() {
    }

    public UnzipReceiver(Activity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(TAG, "action = " + action);
        // Other actions are logged and otherwise ignored.
        if(action.equals("com.beldario.supermap.downloadfinished")){
            if(activity instanceof DownloadActivity) {
                DownloadActivity dActivity = ((DownloadActivity) activity);
                dActivity.refreshDownloadState();
                dActivity.applyDownloadState(dActivity.getDownloadState());
                dActivity.refreshViews();
            }
        }
    }
}
