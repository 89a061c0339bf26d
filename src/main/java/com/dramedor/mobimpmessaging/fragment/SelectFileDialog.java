/*
 * Shows the recordings stored by DBHelper in a dialog list and hands the path of the tapped one to
 * a SelectTask. onViewCreated sets up the list and calls loaddata, which reads every recording
 * from the database and attaches the inner adapter. Each row shows name, path, length as minutes
 * and seconds, and the date added. A tap calls selectOk on task and dismisses the dialog.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.tool.DBHelper;
import com.dramedor.mobimpmessaging.tool.RecordingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Suppresses the lint warning for a fragment built with arguments. task is set through the
 * constructor below, and again when attached, since a dialog that the system restores is built
 * without one.
 */
@SuppressLint("ValidFragment")
public class SelectFileDialog extends DialogFragment {
    private static final String ARG_POSITION = "position";
    private RecyclerView recylerView;
    private RecycleViewFileAdapter adapter;
    ArrayList<RecordingItem> listitem;
    LinearLayoutManager mLayoutmanager;
    SelectTask task;
    DBHelper db;

    /**
     * A task passed here is overwritten in onAttach by the parent fragment.
     */
    public SelectFileDialog(SelectTask task) {
        this.task = task;
    }

    public SelectFileDialog() {
    }

    /**
     * The parent fragment must implement SelectTask; otherwise the cast throws ClassCastException
     * when the dialog is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Shown on the child manager of the fragment that takes the file.
        task = (SelectTask) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.select_file_dialog, container, false);

        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = new DBHelper(getActivity());
        recylerView = (RecyclerView) view.findViewById(R.id.recycleView_fileList);
        mLayoutmanager = new LinearLayoutManager(getActivity());
        // With reverse layout, the first recording from the database is drawn at the bottom.
        mLayoutmanager.setReverseLayout(true);
        mLayoutmanager.setStackFromEnd(true);
        recylerView.setLayoutManager(mLayoutmanager);
        recylerView.setItemViewCacheSize(6);
        listitem = new ArrayList<RecordingItem>();

        loaddata();
    }

    public void loaddata() {
        // Replaces the empty list made in onViewCreated with the one read from the database, so
        // the rows match the stored recordings when the dialog opens.
        listitem = db.getRecordingItems();
        adapter = new RecycleViewFileAdapter(getActivity().getApplicationContext(), listitem);
        recylerView.setAdapter(adapter);
    }

    /**
     * Binds RecordingItem rows to file_list_item views; it calls back into the outer dialog
     * through task and getDialog.
     */
    public class RecycleViewFileAdapter extends RecyclerView.Adapter<RecycleViewFileAdapter.MyviewHolder> {
        private LayoutInflater inflater;
        List<RecordingItem> data;
        private View mView;
        Context context;

        public RecycleViewFileAdapter(Context context, List<RecordingItem> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
            this.context = context;
        }

        @Override
        public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.file_list_item, parent, false);
            MyviewHolder holder = new MyviewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(MyviewHolder holder, int position) {
            final RecordingItem current = data.get(position);

            holder.fileName.setText(current.getName());
            holder.filepath.setText(current.getFilePath());

            // getLength is in milliseconds; for 125000 ms, minutes is 2 and seconds is 125 - 120 =
            // 5, shown as "02:05". More than 99 minutes prints extra digits.
            long itemDuration = current.getLength();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(itemDuration);
            long second = TimeUnit.MILLISECONDS.toSeconds(itemDuration)
                    - TimeUnit.MINUTES.toSeconds(minutes);
            holder.fileLength.setText(String
                    .format("%02d:%02d", minutes, second));
             // getTime is passed as milliseconds to formatDateTime, which prints a numeric date
             // with year and time in the device's format.
             holder.filedate
                    .setText(DateUtils.formatDateTime(
                            context,
                            current.getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR
                                    | DateUtils.FORMAT_SHOW_TIME));
            // current is final, so each row's listener passes its own file path; the dialog closes
            // right after the callback returns.
            holder.ContactWraper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    task.selectOk(current.getFilePath());
                    getDialog().dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up the four text views and the card once per view, so rebinding only changes their
         * contents.
         */
        class MyviewHolder extends RecyclerView.ViewHolder {
            TextView fileName,filepath,fileLength,filedate;
            CardView ContactWraper;

            public MyviewHolder(View itemView) {
                super(itemView);
                fileName = (TextView) itemView.findViewById(R.id.txt_file_name_text);
                filepath = (TextView) itemView.findViewById(R.id.txt_file_path);
                fileLength = (TextView) itemView.findViewById(R.id.txt_file_length_text);
                filedate = (TextView) itemView.findViewById(R.id.txt_file_date_added_text);

                ContactWraper = (CardView) itemView.findViewById(R.id.card_view_file);
            }
        }
    }

    /**
     * Implemented by the parent fragment to receive the chosen recording's file path.
     */
    public interface SelectTask{
        public void selectOk(String filepath);
    }
}
