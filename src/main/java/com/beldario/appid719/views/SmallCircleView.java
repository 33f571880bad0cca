package com.beldario.appid719.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The smaller round button (compass, 3D), which can also pop in.
 */
public class SmallCircleView extends BigCircleView {

    public SmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showCircleWithAnimate() {
        setScaleX(0);
        setScaleY(0);
        setVisibility(View.VISIBLE);
        animate().scaleX(1).scaleY(1).setDuration(250);
    }
}
