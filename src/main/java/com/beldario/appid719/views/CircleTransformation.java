package com.beldario.appid719.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to a circle inside a ring of the given colour. Example: (250, 0, white).
 */
public class CircleTransformation implements Transformation {

    private final int ringWidth;
    private final int margin;
    private final int ringColor;

    /**
     * ringWidth is in 1/1000 of the picture's width, so 250 gives a ring a quarter of the radius
     * wide at any size.
     */
    public CircleTransformation(int ringWidth, int margin, int ringColor) {
        this.ringWidth = ringWidth;
        this.margin = margin;
        this.ringColor = ringColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f - margin;
        float ring = size * ringWidth / 2000f;

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        canvas.drawCircle(size / 2f, size / 2f, radius, ringPaint);

        Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picturePaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(size / 2f, size / 2f, radius - ring, picturePaint);

        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "circle(" + ringWidth + "," + margin + "," + ringColor + ")";
    }
}
