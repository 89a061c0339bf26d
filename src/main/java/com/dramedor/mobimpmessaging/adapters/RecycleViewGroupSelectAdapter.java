/*
 * Shows contact-list rows with a checkbox each and keeps the static SelectGroupDialog.listitem
 * selection in step with those checks. onCreateViewHolder inflates a row and its holder caches the
 * views. onBindViewHolder fills the text, works out the checked state by searching the selection
 * for the row's ID, and then attaches a listener. Checking a row appends a GroupItem to the
 * selection, and unchecking removes the matching entry, so the selection is shared state that this
 * adapter both reads and writes.
 */
package com.dramedor.mobimpmessaging.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.fragment.SelectGroupDialog;
import com.dramedor.mobimpmessaging.tool.ContactListItem;
import com.dramedor.mobimpmessaging.tool.GroupItem;

import java.util.Collections;
import java.util.List;

public class RecycleViewGroupSelectAdapter extends RecyclerView.Adapter<RecycleViewGroupSelectAdapter.MyviewHolder> {

    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getItemCount works before any data is set; the constructor
     * replaces it with the caller's list.
     */
    List<ContactListItem> data= Collections.emptyList();
    AppCompatActivity activity;
    Context context;

    public RecycleViewGroupSelectAdapter(AppCompatActivity activity,Context context, List<ContactListItem> data) {
        inflater= LayoutInflater.from(context);
        this.data=data;
        this.activity=activity;
        this.context=context;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.group_select_list_item,parent,false);
        MyviewHolder holder= new MyviewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, final int position) {
        final  ContactListItem current=data.get(position);
        holder.groupId.setText(current.ID);
        holder.GroupName.setText(current.Contact);
        holder.grpCount.setText(current.number);

        // Rows whose ID is already in the shared selection are shown checked, so reopening the
        // list keeps earlier choices visible. A recycled holder may still hold another row's
        // check and listener, so both are cleared first and the listener is set afterwards.
        String id=current.ID;
        holder.checkBoxGrp.setOnCheckedChangeListener(null);
        holder.checkBoxGrp.setChecked(false);

        // Linear scan of the whole selection on every bind; any entry whose GroupId equals this
        // row's ID ticks the box, and extra matches only set it to true again.
        for(int i=0;i<SelectGroupDialog.listitem.size();i++){
            if(SelectGroupDialog.listitem.get(i).GroupId.equals(id))
            {
                holder.checkBoxGrp.setChecked(true);
            }
        }

        // The listener is attached only after the checked state is restored above; if it were set
        // before, each bind of a selected row would append another copy of its GroupItem.
        holder.checkBoxGrp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(!isChecked){
                    String id=current.ID;
                    // Removes only the first entry with this ID, and the break stops the loop
                    // right after remove(i), so no index is read after the list shifts.
                    for(int i=0;i<SelectGroupDialog.listitem.size();i++){
                        if(SelectGroupDialog.listitem.get(i).GroupId.equals(id))
                        {
                            SelectGroupDialog.listitem.remove(i);
                            break;
                        }
                    }
                } else {
                    // Appends without looking for an existing entry; the selection holds GroupId
                    // and Name, copied from the row's ID and Contact.
                    GroupItem item = new GroupItem();
                    item.GroupId = current.ID;
                    item.Name = current.Contact;
                    SelectGroupDialog.listitem.add(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();

    }
    /**
     * Finds each row view once when the holder is created, so binding a recycled row does no view
     * lookups.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {

        TextView groupId;
        TextView GroupName;
        TextView grpCount;
        LinearLayout ContactWraper;
        CheckBox checkBoxGrp;

        public MyviewHolder(View itemView) {
            super(itemView);
            groupId= (TextView) itemView.findViewById(R.id.txt_group_id);
            GroupName= (TextView) itemView.findViewById(R.id.txt_group_name);
            grpCount= (TextView) itemView.findViewById(R.id.txt_group_count);
            ContactWraper= (LinearLayout) itemView.findViewById(R.id.contact_wraper);
            checkBoxGrp= (CheckBox) itemView.findViewById(R.id.checkBoxGrp);
        }
    }
}
