/*
 * Fills its bounds with the single color set when it is constructed.
 */
package com.beldario.appid719.helper;

import android.graphics.drawable.ShapeDrawable;

public class RectDrawable extends ShapeDrawable {
	public RectDrawable(int color) {
		getPaint().setColor(color);
	}
}
