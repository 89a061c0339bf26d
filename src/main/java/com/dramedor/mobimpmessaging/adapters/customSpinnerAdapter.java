/*
 * Supplies spinner rows for a list of GroupItem, each showing the Name and carrying the GroupId in
 * a second text view. getItem hands back the GroupItem itself, and getItemId returns the position,
 * so an id follows the item's place in the list rather than the group.
 */
package com.dramedor.mobimpmessaging.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.tool.GroupItem;

import java.util.ArrayList;

/**
 * Spinner rows of GroupItems: the Name, and the GroupId in txtSpinnerId, where the selection
 * listeners read it.
 */
public class customSpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<GroupItem> data;

    public customSpinnerAdapter(Context context, ArrayList<GroupItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and only its two texts are rewritten, so both must be
        // set on every call. Otherwise a row would keep a previous item's name or id.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.spinner_item, parent, false);
        ((TextView) view.findViewById(R.id.txtSpinnerName)).setText(data.get(position).Name);
        ((TextView) view.findViewById(R.id.txtSpinnerId)).setText(data.get(position).GroupId);
        return view;
    }
}
