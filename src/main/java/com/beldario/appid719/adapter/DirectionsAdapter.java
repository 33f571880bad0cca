/*
 * Shows a fixed list of three rows, each a label with an icon to its left, built from two parallel
 * resource arrays indexed by the row position.
 */
package com.beldario.appid719.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldario.appid719.R;

/**
 * The three sources of a route end: my position, the catalog's history and the favorites.
 */
public class DirectionsAdapter extends RecyclerView.Adapter<DirectionsAdapter.RowHolder> {

    /**
     * TITLES and ICONS pair up by index, and the row count comes from TITLES, so ICONS needs an
     * entry for every title.
     */
    private static final int[] TITLES = {R.string.my_location, R.string.catalog, R.string.favorites};
    private static final int[] ICONS = {R.drawable.ic_my_location_black_24dp, R.drawable.ic_search_black_24dp,
            R.drawable.ic_star_black_36dp};

    private final Context context;

    public DirectionsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is a single TextView, so the inflated view can be cast
        // and held directly.
        return new RowHolder((TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.text.setText(TITLES[position]);
        // The arguments are left, top, right and bottom drawables; only the left one is set, and
        // zero leaves the others empty.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(ICONS[position], 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
