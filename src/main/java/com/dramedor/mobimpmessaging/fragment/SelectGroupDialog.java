/*
 * Shows the user's contact groups in a dialog with OK and Cancel buttons. searchContact GETs the
 * group list with the stored bearer token through AsyncHttpHelper. httpSuccess parses the "Group"
 * array into contactlist and attaches a RecycleViewGroupSelectAdapter. OK passes the static
 * listitem to the SelectTask and dismisses the dialog; Cancel only dismisses it. task comes from
 * the parent fragment on attach.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.adapters.RecycleViewGroupSelectAdapter;
import com.dramedor.mobimpmessaging.tool.ContactListItem;
import com.dramedor.mobimpmessaging.tool.GroupItem;
import com.dramedor.mobimpmessaging.util.HttpMethodHelper;
import com.dramedor.mobimpmessaging.util.HttpResponseCode;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;
import com.dramedor.mobimpmessaging.util.SnackBarHelper;
import com.dramedor.mobimpmessaging.webservice.AsyncHttpHelper;
import com.dramedor.mobimpmessaging.webservice.DataUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for a fragment built with arguments. task is set through the
 * constructor below, and again when attached, since a dialog that the system restores is built
 * without one.
 */
@SuppressLint("ValidFragment")
public class SelectGroupDialog extends DialogFragment implements AsyncHttpHelper.HttpTask {
    /**
     * Request code compared in httpSuccess so that only the group reply is parsed.
     */
    private static final int GET_GROUP_REQUEST = 1;
    private static final String ARG_POSITION = "position";
    private int position;
    private RecyclerView recylerView;
    private List<ContactListItem> contactlist = new ArrayList<ContactListItem>();
    private RecycleViewGroupSelectAdapter adapter;
    static int page = 1;
    static int pos;
    LinearLayoutManager mLayoutmanager;
    int endPosition;
    SharedPrefHelper sp;
    Context context;
    private ProgressBar progressBar;
    /**
     * Public and static, reset to an empty list each time the view is created and handed to
     * selectOk on OK; this class only resets and reads it.
     */
    public static ArrayList<GroupItem> listitem;
    Button ok,cancel;
    SelectTask task;
    /**
     * A task passed here is replaced in onAttach by the parent fragment.
     */
    public SelectGroupDialog(SelectTask task) {
        this.task=task;
    }

    public SelectGroupDialog() {
    }

    /**
     * The parent fragment must implement SelectTask, or the cast throws ClassCastException when
     * the dialog is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Shown on the child manager of the fragment that takes the selection.
        task=(SelectTask) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application context kept here is used for the request and for the error strings in
        // httpFailure.
        sp = new SharedPrefHelper(getActivity()
                .getApplicationContext());
        context = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.select_group_dialog, container, false);

        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        recylerView = (RecyclerView) view.findViewById(R.id.recycleView_groupList);
        mLayoutmanager = new LinearLayoutManager(getActivity());
        // This layout is not reversed, so the first group in the reply is drawn at the top.
        recylerView.setLayoutManager(mLayoutmanager);
        recylerView.setItemViewCacheSize(6);
        listitem = new ArrayList<GroupItem>();
        progressBar = (ProgressBar) view
                .findViewById(R.id.progressBarGrpList);
        progressBar.setVisibility(ProgressBar.VISIBLE);
        ok = (Button) view
                .findViewById(R.id.btn_selct_grp_ok);
        cancel = (Button) view
                .findViewById(R.id.btn_selct_grp_cancel);
        // OK reports listitem, not contactlist, then closes the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.selectOk(listitem);
                getDialog().dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        searchContact();
    }

    /**
     * Both branches send the same GET; the second one also clears contactlist and attaches a blank
     * adapter first, so an earlier load's rows are dropped before the reply.
     */
    void searchContact() {
        if (contactlist.isEmpty() && contactlist == null) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            getActivity().setProgressBarIndeterminateVisibility(true);
            // GET with an empty JSON body and the stored bearer token; the answer arrives in
            // httpSuccess or httpFailure carrying GET_GROUP_REQUEST.
            new AsyncHttpHelper(GET_GROUP_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.GET, SelectGroupDialog.this, context, false, false, new JSONObject()).execute(DataUrl.getGroup);
        } else {
            contactlist.clear();
            recylerView.setAdapter(new RecycleViewGroupSelectAdapter((AppCompatActivity) getActivity(),getActivity(), contactlist));
            recylerView.invalidate();
            progressBar.setVisibility(ProgressBar.VISIBLE);
            getActivity().setProgressBarIndeterminateVisibility(true);
            new AsyncHttpHelper(GET_GROUP_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.GET, SelectGroupDialog.this, context, false, false, new JSONObject()).execute(DataUrl.getGroup);
        }


    }


    @Override
    public void httpSuccess(String response,int requestCode) {
        // Parsed rows are added to contactlist without clearing it here, so the clearing in
        // searchContact is what keeps a reload from doubling the rows.
        if(requestCode==GET_GROUP_REQUEST){
        progressBar.setVisibility(ProgressBar.GONE);
        parseResult(response);
        loaddata();
        }
    }

    @Override
    public void httpFailure(int failureCode, String message,int requestCode) {
        progressBar.setVisibility(ProgressBar.GONE);
        // Snackbars are anchored on the OK button; an unauthorised reply only shows its message
        // here, and not-found or other codes just hide the progress bar.
        switch (failureCode) {
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(ok, context.getString(R.string.err_bad_request));
                break;
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(ok, context.getString(R.string.err_not_authorize));
                break;
            case HttpResponseCode.NotFound:
        }
    }

    public void loaddata() {
        adapter = new RecycleViewGroupSelectAdapter((AppCompatActivity) getActivity(),context, contactlist);
        recylerView.setAdapter(adapter);
    }

    /**
     * Returns 1 when the whole "Group" array is read, and 0 when a JSONException stops it, keeping
     * the rows already added.
     */
    private int parseResult(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("Group");
            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.optJSONObject(i);
                ContactListItem item = new ContactListItem();
                item.ID = json.optString("ID");
                // ContactListItem is reused for groups: Contact holds the group name and number
                // holds the member count, as optString strings that are empty when a key is
                // missing.
                item.Contact = json.optString("Group_name");
                item.number = json.optString("grpCount");
                contactlist.add(item);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Implemented by the parent fragment to receive listitem when OK is pressed.
     */
    public interface SelectTask{
        public void selectOk(ArrayList<GroupItem> grp);
    }
}
