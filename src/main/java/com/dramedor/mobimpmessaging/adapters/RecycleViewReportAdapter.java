/*
 * Shows report items as rows of status, total calls, answered count, duration and a reformatted
 * submission time. onCreateViewHolder inflates the row layout and the holder caches its views.
 * onBindViewHolder copies the item's fields into those views and passes date_submitted through
 * parseDateToddMMyyyy. That method turns the server's timestamp into a day, short month name, year
 * and 12-hour time, and returns null if the text cannot be parsed.
 */
package com.dramedor.mobimpmessaging.adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.tool.ReportListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecycleViewReportAdapter extends RecyclerView.Adapter<RecycleViewReportAdapter.MyviewHolder> {

    private LayoutInflater inflater;
    /**
     * Empty until the constructor stores the caller's list, so the count is zero rather than
     * failing if no list has been set.
     */
    List<ReportListItem> data= Collections.emptyList();
    AppCompatActivity activity;
    Context context;
    private View mView;
    int[] color = new int[]{R.drawable.circle_red,R.drawable.circle_green,R.drawable.circle_blue,R.drawable.circle_orange,R.drawable.circle_yellow};

    public RecycleViewReportAdapter(AppCompatActivity activity, Context context, List<ReportListItem> data) {
        inflater= LayoutInflater.from(context);
        this.data=data;
        this.activity=activity;
        this.context=context;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.report_item_layout,parent,false);
        MyviewHolder holder= new MyviewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, final int position) {
        final ReportListItem current = data.get(position);

        holder.campaignStatus.setText(current.status);
        holder.total_call.setText(current.total_call);
        holder.campaigndate.setText(parseDateToddMMyyyy(current.date_submitted));
        // Only the duration gets a label prefix; the other fields are shown as the item holds
        // them.
        holder.duration.setText("Duration : "+current.duration);
        holder.Answered.setText(current.Answered);

        holder.ContactWraper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });
    }
    /**
     * New formatters are built on every call and use the device's default locale, so the month
     * name and the AM/PM marker follow that locale. For the time part, an input of 14:05:00 comes
     * out as 2:05 PM.
     */
    public  String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MMM-yyyy h:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        // Only ParseException is caught; in that case the stack trace is printed and the method
        // returns null instead of a formatted string.
        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
    @Override
    public int getItemCount() {
        // The row count follows the size of the list the adapter holds.
        return data.size();
    }
    /**
     * Looks up every row view once at creation so that binding does not search the view tree
     * again.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {

        TextView campaignStatus;
        TextView  total_call ;
        TextView campaigndate;
        TextView duration;
        TextView Answered;
        LinearLayout ContactWraper;


        public MyviewHolder(View itemView) {
            super(itemView);
            campaignStatus= (TextView) itemView.findViewById(R.id.txtCampaignStatus);
            total_call= (TextView) itemView.findViewById(R.id.txt_total_call);
            campaigndate= (TextView) itemView.findViewById(R.id.txt_sent_on);
            duration= (TextView) itemView.findViewById(R.id.txt_call_duration);
            Answered= (TextView) itemView.findViewById(R.id.txt_call_answred);
            ContactWraper= (LinearLayout) itemView.findViewById(R.id.report_wrapper);
        }
    }
}
