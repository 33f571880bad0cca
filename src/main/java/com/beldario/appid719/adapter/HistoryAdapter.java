/*
 * Binds search history to a ListView. Each row is a map whose "name" and "address" values fill the
 * two text lines of the platform's two-line list item.
 */
package com.beldario.appid719.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Search history rows: the place's name over its address.
 */
public class HistoryAdapter extends BaseAdapter {

    private final Context context;
    private final SparseArray<HashMap<String, String>> history;

    public HistoryAdapter(Context context, SparseArray<HashMap<String, String>> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public int getCount() {
        // A null history shows as an empty list rather than failing.
        return history == null ? 0 : history.size();
    }

    @Override
    public Object getItem(int position) {
        // SparseArray.get looks up by key, not by index, so the history's keys are expected to run
        // from 0 to size minus 1.
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one back, and inflates a new one only
        // otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        HashMap<String, String> row = history.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(row.get("name"));
        ((TextView) view.findViewById(android.R.id.text2)).setText(row.get("address"));
        return view;
    }
}
