/*
 * A button whose click depends on the type last passed to setType. On cancel it stops the download
 * through the listener and resets itself to startDownload. On delete it removes the map folder and
 * asks the listener to refresh; any other type asks the listener to download. setType also picks
 * the label, showing the progress as a percentage while a download can be cancelled.
 * setOnMapDownload must be called before any click.
 */
package com.beldario.appid719.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.beldario.appid719.R;
import com.beldario.appid719.listeners.MapDownloadListener;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * The offline map's button: "startDownload" downloads (or copies from the expansion file),
 * "cancel" stops the running download and shows its progress, "delete" removes the unpacked map.
 */
public class DownloadButton extends Button {

    /**
     * Any value other than cancel or delete acts like startDownload when clicked.
     */
    private String type = "startDownload";
    private MapDownloadListener listener;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String type, int progress, boolean isObbMap, boolean mapExists) {
        this.type = type;
        if ("cancel".equals(type)) {
            // For example, progress 42 shows the cancel text followed by " 42%".
            setText(getContext().getString(R.string.default_cancel) + " " + progress + "%");
        } else if ("delete".equals(type)) {
            setText(R.string.delete);
        } else if (mapExists) {
            setText(R.string.open);
        } else {
            setText(isObbMap ? R.string.copy_map : R.string.download);
        }
    }

    public void setBackGround(int color) {
        setBackgroundColor(color);
    }

    public void setOnMapDownload(MapDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The actions run on the listener; mapFolder is what delete removes.
     */
    public void setMyOnClickListener(Activity activity, final File mapFolder) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("cancel".equals(type)) {
                    listener.cancelDownload();
                    // The label goes back to the download text at once, without waiting for the
                    // listener.
                    setType("startDownload", 0, false, false);
                } else if ("delete".equals(type)) {
                    // deleteQuietly does not throw, and refreshDownloadState then shows whatever
                    // files remain.
                    FileUtils.deleteQuietly(mapFolder);
                    listener.refreshDownloadState();
                } else {
                    listener.downloadMap();
                }
            }
        });
    }
}
