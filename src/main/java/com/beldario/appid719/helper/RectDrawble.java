package com.beldario.appid719.helper;

import android.graphics.drawable.ShapeDrawable;

public class RectDrawble extends ShapeDrawable {
	/**
	 * A ShapeDrawable with no shape fills its bounds, giving a solid rectangle in this colour.
	 */
	public RectDrawble(int color) {
		getPaint().setColor(color);
	}
}
