/*
 * Binds a list of ContactListItem to rows of the contact_list_item layout, showing each item's
 * Contact field as the name and its number field as the number. The adapter keeps a reference to
 * the caller's list rather than a copy. GroupListFragment, for instance, clears and refills its
 * list and then builds a new adapter over it, so each rebinding shows the list's current contents.
 */
package com.dramedor.mobimpmessaging.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.tool.ContactListItem;

import java.util.Collections;
import java.util.List;

/**
 * Shows one row per ContactListItem: its name and its number.
 */
public class RecycleViewContactAdapter extends RecyclerView.Adapter<RecycleViewContactAdapter.MyviewHolder> {

    private LayoutInflater inflater;
    /**
     * Must not be null once the constructor has run, since getItemCount calls size() on it and
     * onBindViewHolder indexes into it.
     */
    List<ContactListItem> data = Collections.emptyList();

    public RecycleViewContactAdapter(AppCompatActivity activity, Context context, List<ContactListItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row keeps its layout params.
        return new MyviewHolder(inflater.inflate(R.layout.contact_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        ContactListItem current = data.get(position);
        holder.name.setText(current.Contact);
        holder.number.setText(current.number);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView number;

        public MyviewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txt_contact_name);
            number = (TextView) itemView.findViewById(R.id.txt_contact_number);
        }
    }
}
