/*
 * Holds the navigator panel's views as public final fields, each set once in the constructor, so
 * callers read them directly without looking them up again.
 */
package com.beldario.appid719.holder;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of the navigator panel.
 */
public class NavigatorViews {

    public final LinearLayout prepareRoot;
    public final FrameLayout hintsRoot;
    public final TextView totalDistanceView;
    public final TextView nextDistanceView;
    public final TextView nextHintTextView;
    public final ProgressBar nextHintLoader;
    public final LinearLayout mainRoot;
    public final LinearLayout reloadRoot;
    public final ImageView hintIconView;
    public final TextView infoDistanceView;

    /**
     * The go and cancel buttons only take clicks, which the fragment wires itself.
     */
    public NavigatorViews(Button goButton, Button cancelButton, LinearLayout prepareRoot, FrameLayout hintsRoot,
                          TextView totalDistanceView, TextView nextDistanceView, TextView nextHintTextView,
                          ProgressBar nextHintLoader, LinearLayout mainRoot, LinearLayout reloadRoot,
                          ImageView hintIconView, TextView infoDistanceView) {
        // Several arguments share a type (four TextViews, three LinearLayouts), so a swapped
        // argument in the caller still compiles but stores the wrong view.
        this.prepareRoot = prepareRoot;
        this.hintsRoot = hintsRoot;
        this.totalDistanceView = totalDistanceView;
        this.nextDistanceView = nextDistanceView;
        this.nextHintTextView = nextHintTextView;
        this.nextHintLoader = nextHintLoader;
        this.mainRoot = mainRoot;
        this.reloadRoot = reloadRoot;
        this.hintIconView = hintIconView;
        this.infoDistanceView = infoDistanceView;
    }
}
