/*
 * Draws a round background that darkens while pressed, with an optional centred label on top of
 * the ImageView's own drawing. setPressedBackground builds both background states and picks the
 * label colour, setCircleText stores the label and asks for a redraw, and onDraw paints it after
 * the image. startVibration is a separate rotation animation that shares no state with the rest.
 */
package com.beldario.appid719.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button of the map screen, or a round counter with a text in its middle.
 */
public class BigCircleView extends ImageView {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String circleText = "";

    public BigCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 14 scaled pixels, so it follows the user's font scale: a scaledDensity of 2
        // gives 28 px.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * A circle of this colour, drawn darker while pressed.
     */
    public void setPressedBackground(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The pressed shade keeps hue and saturation and cuts brightness by a fifth, e.g. a value
        // of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        StateListDrawable background = new StateListDrawable();
        // The pressed entry must be added before the empty state set, because StateListDrawable
        // uses the first matching entry and an empty set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(Color.HSVToColor(hsv)));
        background.addState(new int[]{}, circle(color));
        setBackground(background);
        // The choice uses the darkened value, so the label turns black only when the original
        // brightness is above 0.75 (0.75 × 0.8 = 0.6).
        textPaint.setColor(hsv[2] > 0.6f ? Color.BLACK : Color.WHITE);
    }

    private static ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public void setCircleText(String text) {
        circleText = text;
        invalidate();
    }

    /**
     * A short shake that draws the eye to the circle.
     */
    public void startVibration() {
        // Chaining the return through the end action keeps the two 100 ms turns from overlapping:
        // out to 15 degrees, then back to 0.
        animate().rotation(15).setDuration(100).withEndAction(() -> animate().rotation(0).setDuration(100));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!circleText.isEmpty()) {
            // Ascent is negative, so this baseline centres the glyph box: height 100, ascent -20
            // and descent 5 give y = 57.5.
            canvas.drawText(circleText, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
        }
    }
}
