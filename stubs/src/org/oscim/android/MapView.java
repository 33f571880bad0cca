// Stand-in for the map renderer (stubs/, see README): a plain View that owns a headless
// org.oscim.map.Map of the real vtm library. Layers, positions, tile sources and path layers work
// on it as they do on screen; nothing is drawn.
package org.oscim.android;

import android.content.Context;
import android.view.View;

import org.oscim.map.Map;

public class MapView extends View {

    private final Map map;

    public MapView(Context context) {
        super(context);
        map = new HeadlessMap();
    }

    public Map map() {
        return map;
    }

    private class HeadlessMap extends Map {

        @Override
        public void updateMap() {
            updateMap(true);
        }

        @Override
        public void updateMap(boolean redraw) {
            if (redraw) {
                postInvalidate();
            }
        }

        @Override
        public void render() {
        }

        @Override
        public boolean post(Runnable action) {
            return MapView.this.post(action);
        }

        @Override
        public boolean postDelayed(Runnable action, long delay) {
            return MapView.this.postDelayed(action, delay);
        }

        @Override
        public int getWidth() {
            return MapView.this.getWidth();
        }

        @Override
        public int getHeight() {
            return MapView.this.getHeight();
        }

        @Override
        public int getScreenWidth() {
            return getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getScreenHeight() {
            return getResources().getDisplayMetrics().heightPixels;
        }

        @Override
        public void beginFrame() {
        }

        @Override
        public void doneFrame(boolean needsRedraw) {
        }
    }
}
