/*
 * Lists catalog maps in a ListView, showing for each map the value stored under "map_name_" plus
 * the language given at construction; for example, language "en" reads the key "map_name_en".
 */
package com.beldario.appid719.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid719.R;

import java.util.HashMap;

/**
 * Catalog entries by their name in the given language.
 */
public class MapListAdapter extends BaseAdapter {

    private final Context context;
    private final SparseArray<HashMap<String, String>> maps;
    private final String language;

    public MapListAdapter(Context context, SparseArray<HashMap<String, String>> maps, String language) {
        this.context = context;
        this.maps = maps;
        this.language = language;
    }

    @Override
    public int getCount() {
        // A null map list shows as an empty list.
        return maps == null ? 0 : maps.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are used as SparseArray keys, so the keys must run from 0 to size minus 1.
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the layout must contain the
        // standart_listview_item_text view that is filled next.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.standart_listview_item, parent, false);
        ((TextView) view.findViewById(R.id.standart_listview_item_text)).setText(maps.get(position).get("map_name_" + language));
        return view;
    }
}
