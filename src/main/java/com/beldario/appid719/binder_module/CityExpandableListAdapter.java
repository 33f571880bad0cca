/*
 * Feeds a two-level list of string maps to an ExpandableListView. Group rows show the "groupName"
 * value and an arrow that changes with the expanded state. Child rows show the "cityName" value of
 * the child map at the same position, taken from the list that belongs to that group. Both kinds
 * of row inflate the same layout and reuse convertView when one is given.
 */
package com.beldario.appid719.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid719.R;

import java.util.ArrayList;
import java.util.Map;

public class CityExpandableListAdapter extends BaseExpandableListAdapter {

    ArrayList<Map<String, String>> groups;
    /**
     * Entry i holds the children of groups entry i, so this list needs at least as many entries as
     * groups or getChildrenCount throws IndexOutOfBoundsException.
     */
    ArrayList<ArrayList<Map<String, String>>> children;

    ArrayList<Map<String, String>> topItems;
    Context context;


    public CityExpandableListAdapter(Context context, ArrayList<Map<String, String>> groups,
                                     ArrayList<ArrayList<Map<String, String>>> children, ArrayList<Map<String, String>> topItems) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.topItems = topItems;

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are just positions and change when the data changes, which is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group, since every group's children start again at 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        TextView textView = view.findViewById(R.id.standart_listview_item_text);
        String name = groups.get(groupPosition).get("groupName");
        textView.setText(name);
        ImageView imageIcon = view.findViewById(R.id.standart_listview_item_icon);
        // Group rows always show the icon; child rows leave it as the layout sets it.
        imageIcon.setVisibility(View.VISIBLE);
        // Expanded groups show the down arrow and collapsed groups show the right chevron, set
        // again on every bind because recycled views keep the previous image.
        if (isExpanded) imageIcon.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
        else imageIcon.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        TextView textView = view.findViewById(R.id.standart_listview_item_text);
        String name = children.get(groupPosition).get(childPosition).get("cityName");
        textView.setText(name);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so a child click reaches the list's child click listener.
        return true;
    }
}
