/*
 * Shows each GroupItem's Name as one chip from the group_chip layout, in list order. The holder
 * takes the inflated root as a TextView, so group_chip's root view must be a TextView or the first
 * row throws ClassCastException. The list is held by reference, so changes to it show only after
 * the adapter is notified or bound again.
 */
package com.dramedor.mobimpmessaging.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.tool.GroupItem;

import java.util.ArrayList;

/**
 * Shows each selected group as a small chip with its name.
 */
public class RecycleViewGroupGridAdapter extends RecyclerView.Adapter<RecycleViewGroupGridAdapter.MyviewHolder> {

    private LayoutInflater inflater;
    ArrayList<GroupItem> data;

    public RecycleViewGroupGridAdapter(AppCompatActivity activity, Context context, ArrayList<GroupItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyviewHolder((TextView) inflater.inflate(R.layout.group_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        holder.name.setText(data.get(position).Name);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public MyviewHolder(TextView itemView) {
            super(itemView);
            // The chip is its own label, so no findViewById lookup is needed for each row.
            name = itemView;
        }
    }
}
