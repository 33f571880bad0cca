/*
 * Wraps the map screen's toolbar and its search menu item. The visibility flag and the query
 * listener are stored so that setMenu, called once the menu exists, applies them. Until then
 * setSearchVisible only records the flag, and setQuery and close do nothing.
 */
package com.beldario.appid719.controls;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.beldario.appid719.R;

/**
 * The toolbar of the map screen and its search item (action_bar_search). Calls made before the
 * menu exists are applied when it is set.
 */
public class ToolbarSearchController {

    private final Toolbar toolbar;
    private MenuItem searchItem;
    /**
     * Kept so that setQuery can attach it again after a silent update.
     */
    private SearchView.OnQueryTextListener listener;
    private boolean searchVisible = true;

    public ToolbarSearchController(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setMenu(Menu menu, SearchView.OnQueryTextListener listener) {
        this.listener = listener;
        searchItem = menu.findItem(R.id.action_bar_search);
        searchItem.setVisible(searchVisible);
        getSearchView().setOnQueryTextListener(listener);
    }

    public void setSearchVisible(boolean visible) {
        searchVisible = visible;
        if (searchItem != null) {
            searchItem.setVisible(visible);
        }
    }

    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the query without reporting it as typed.
     */
    public void setQuery(String text) {
        if (searchItem != null) {
            // The listener is detached around the update so the new text does not reach it;
            // passing false to setQuery also keeps the text from being submitted.
            getSearchView().setOnQueryTextListener(null);
            getSearchView().setQuery(text, false);
            getSearchView().setOnQueryTextListener(listener);
        }
    }

    public void close() {
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    private SearchView getSearchView() {
        // Valid only after setMenu has set searchItem; each caller checks it first.
        return (SearchView) searchItem.getActionView();
    }
}
