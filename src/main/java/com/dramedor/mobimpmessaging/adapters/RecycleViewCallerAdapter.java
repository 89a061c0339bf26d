package com.dramedor.mobimpmessaging.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.dramedor.mobimpmessaging.tool.ContactListItem;

import java.util.List;

/**
 * Shows one row per caller ID, its name and number, in the contact row.
 */
public class RecycleViewCallerAdapter extends RecycleViewContactAdapter {

    public RecycleViewCallerAdapter(AppCompatActivity activity, Context context, List<ContactListItem> data) {
        super(activity, context, data);
    }
}
