/*
 * Loads the groups from the server and lists each one with its contact count, using
 * RecycleViewContactAdapter over ContactListItem rows. searchGroup clears the list, shows the
 * progress bar and sends a GET to DataUrl.getGroup with the saved bearer token. The reply returns
 * to httpSuccess or httpFailure with request code GET_GROUP_REQUEST, and httpSuccess parses the
 * JSON into grouplist and installs a fresh adapter. The first load, a swipe and AddGroupDialog's
 * callback all enter through searchGroup, so every reload follows the same path.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melnykov.fab.FloatingActionButton;
import com.dramedor.mobimpmessaging.LoginActivity;
import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.adapters.RecycleViewContactAdapter;
import com.dramedor.mobimpmessaging.tool.ContactListItem;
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
 * Lists the groups with their contact counts. A swipe reloads, and the button opens AddGroupDialog,
 * whose success reloads the list.
 */
public class GroupListFragment extends Fragment implements AddGroupDialog.AddSuccess, AsyncHttpHelper.HttpTask {

    private static final String ARG_POSITION = "position";
    /**
     * Handed to AsyncHttpHelper and echoed back to the callbacks; httpSuccess ignores replies
     * carrying any other code.
     */
    private static final int GET_GROUP_REQUEST = 1;
    private RecyclerView recylerView;
    private ProgressBar progressBar;
    SwipeRefreshLayout swipeLayout;
    SharedPrefHelper sp;
    /**
     * Shared by reference with the adapter that loaddata builds, so clearing or filling it changes
     * what the next bound adapter shows.
     */
    private List<ContactListItem> grouplist = new ArrayList<ContactListItem>();

    /**
     * The position goes into the arguments bundle, which the framework restores when it rebuilds
     * the fragment, unlike fields set through a constructor.
     */
    public static GroupListFragment newInstance(int position) {
        GroupListFragment f = new GroupListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here because searchGroup, called from onViewCreated, reads the bearer token
        // through it.
        sp = new SharedPrefHelper(getActivity().getApplicationContext());
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recylerView = (RecyclerView) view.findViewById(R.id.recycle_view_contact);
        // A RecyclerView lays out no rows without a layout manager.
        recylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarContact);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutSearch);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchGroup();
                // The swipe indicator stops at once; the progress bar shown by searchGroup marks
                // the running request instead.
                swipeLayout.setRefreshing(false);
            }
        });
        FloatingActionButton btnAdd = (FloatingActionButton) view.findViewById(R.id.btn_add_contact);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes into this fragment's child manager under the tag "SELECT" and is
                // given this fragment as its AddSuccess target, so a saved group calls addSuccess
                // here.
                new AddGroupDialog(GroupListFragment.this).show(getChildFragmentManager(), "SELECT");
            }
        });
        // Runs only after recylerView, progressBar and sp are all set, because searchGroup uses
        // each of them.
        searchGroup();
    }

    /**
     * Empties the list, then asks for the groups; httpSuccess fills it again.
     */
    void searchGroup() {
        // Clearing and rebinding before the request empties the screen while the reply is pending,
        // so old rows are not shown beside the progress bar.
        grouplist.clear();
        loaddata();
        progressBar.setVisibility(View.VISIBLE);
        // Runs asynchronously; the outcome arrives in httpSuccess or httpFailure on this fragment,
        // tagged with GET_GROUP_REQUEST.
        new AsyncHttpHelper(GET_GROUP_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.GET, this, getActivity(), false, false, new JSONObject()).execute(DataUrl.getGroup);
    }

    @Override
    public void addSuccess() {
        searchGroup();
    }

    @Override
    public void httpSuccess(String result, int requestcode) {
        // A reply that comes after the user has left the screen has no list to fill.
        if (requestcode == GET_GROUP_REQUEST && isAdded()) {
            progressBar.setVisibility(View.GONE);
            // Cleared again because requests can overlap. For example, two quick swipes produce
            // two replies, and without this clear the second reply's groups would be appended
            // after the first's, listing every group twice.
            grouplist.clear();
            parseResult(result);
            loaddata();
        }
    }

    @Override
    public void httpFailure(int statusCode, String failureString, int requestcode) {
        progressBar.setVisibility(View.GONE);
        // Only the BadRequest and unauthorise codes get a message; any other failure just hides
        // the progress bar.
        switch (statusCode) {
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(swipeLayout, getString(R.string.err_bad_request));
                break;
            case HttpResponseCode.unauthorise:
                // A 401 ends the session, as in ContactListFragment.
                new SnackBarHelper(swipeLayout, getString(R.string.err_not_authorize));
                getActivity().finish();
                sp.setBolDataToPref("is_login", false);
                startActivity(new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            default:
                break;
        }
    }

    public void loaddata() {
        // A new adapter is built on every call instead of notifying the old one. It runs once with
        // the emptied list before the request and once after parsing.
        recylerView.setAdapter(new RecycleViewContactAdapter((AppCompatActivity) getActivity(), getActivity(), grouplist));
    }

    /**
     * Reads the "Group" array: Group_name goes to Contact and grpCount to number, as in
     * SelectGroupDialog.
     */
    private void parseResult(String result) {
        try {
            // A reply without a "Group" array throws JSONException, which is caught, so the list
            // stays empty. For example, "{}" gives zero rows.
            JSONArray array = new JSONObject(result).getJSONArray("Group");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                ContactListItem item = new ContactListItem();
                // optString does not throw on a missing key, so one incomplete group does not stop
                // the rest from being read.
                item.ID = json.optString("ID");
                item.Contact = json.optString("Group_name");
                item.number = json.optString("grpCount");
                grouplist.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
