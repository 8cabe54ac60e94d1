/*
 * Adapts a list of strings to a spinner, inflating spinner_item rows and writing the string at
 * each position into the row's textSpinner view.
 */
package com.quariro.amany.target.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quariro.amany.target.R;

import java.util.List;

/**
 * Spinner of plain strings; an item's id is its position, which several screens use as an index.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    Context context;
    /**
     * The list is held by reference, so changes made to it appear only after notifyDataSetChanged.
     */
    List<String> items;

    public CustomSpinnerAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only new ones are inflated; getDropDownView is not
        // overridden, so BaseAdapter uses getView for the drop-down list as well.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textSpinner)).setText(items.get(position));
        return convertView;
    }
}
