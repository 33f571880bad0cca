package com.beldario.appid719.controls;

import android.view.Menu;
import android.view.MenuItem;

import com.beldario.appid719.R;

/**
 * The map screen's menu items besides search: the catalog tab and saving my position. Calls made
 * before the menu exists are applied when it is set.
 */
public class MapMenuControls {

    private Menu menu;
    private boolean visible = true;
    private boolean catalogSelected = false;

    public void setMenu(Menu menu) {
        this.menu = menu;
        apply();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        apply();
    }

    /**
     * A selected catalog tab shows its icon at full strength, otherwise dimmed.
     */
    public void setCatalogSelected(boolean selected) {
        catalogSelected = selected;
        apply();
    }

    private void apply() {
        if (menu == null) {
            return;
        }
        MenuItem catalog = menu.findItem(R.id.action_bar_catalog);
        catalog.setVisible(visible);
        catalog.getIcon().mutate().setAlpha(catalogSelected ? 255 : 130);
        menu.findItem(R.id.action_bar_add_point).setVisible(visible);
    }
}
