/*
 * Lists the user's contacts, fetched from the server with a POST filtered by the shared static
 * name and group id. The view is built in onViewCreated, which starts a search. A search clears
 * the list and shows an empty adapter. When the reply comes, httpSuccess parses it into
 * contactlist and loaddata installs a new adapter over it. Swipe-to-refresh and a successful add
 * from AddContactDialog both search again. An unauthorised reply logs the user out and opens the
 * login screen.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import android.widget.TextView;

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
 * Lint's check is turned off because the constructor takes a Context. The system restores the
 * fragment through the no-argument constructor, and it takes its Context when attached.
 */
@SuppressLint("ValidFragment")
public class ContactListFragment extends Fragment implements AddContactDialog.AddSuccess, AsyncHttpHelper.HttpTask {

    private static final String ARG_POSITION = "position";
    /**
     * Request code sent with each search and checked in httpSuccess.
     */
    private static final int GET_CONTACT_REQUEST = 1;
    static int page = 1;
    static int pos;
    private int position;
    private RecyclerView recylerView;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    int endPosition;
    TextView txttoday, totalPatient;
    Context context;

    SharedPrefHelper sp;

    private Parcelable recyclerViewState;
    /**
     * Rebuilt by loaddata after every reply instead of being updated in place.
     */
    private RecycleViewContactAdapter adapter;
    /**
     * Shared with every adapter this fragment creates. Each search clears it and parseResult
     * refills it in place.
     */
    private List<ContactListItem> contactlist = new ArrayList<ContactListItem>();


    LinearLayoutManager mLayoutmanager;

    public ContactListFragment(Context context) {
        this.context = context;
    }

    public ContactListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The position is stored in the arguments so it is still there when the system re-creates the
     * fragment.
     */
    public static ContactListFragment newInstance(int position, Context context) {
        ContactListFragment f = new ContactListFragment(context);
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        position = getArguments().getInt(ARG_POSITION);
        sp = new SharedPrefHelper(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recylerView = (RecyclerView) view.findViewById(R.id.recycle_view_contact);
        mLayoutmanager = new LinearLayoutManager(getActivity());

        recylerView.setLayoutManager(mLayoutmanager);
        // Keeps up to six rows that have scrolled off screen bound, before they are recycled.
        recylerView.setItemViewCacheSize(6);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarContact);
        progressBar.setVisibility(View.VISIBLE);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutSearch);
        // The filter fields are static, so they are reset here before the first search to clear
        // values left by an earlier instance.
        groupid = "0";
        sName = "";
        /***
         * swipe refresh calls the search method again
         */
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            /**
             * when layout swipe call webservice again
             */
            @Override
            public void onRefresh() {

                searchContact();
                // The refresh spinner is hidden at once; the progress bar shows the wait for the
                // reply instead.
                swipeLayout.setRefreshing(false);
            }
        });
        FloatingActionButton btnAdd = (FloatingActionButton) view.findViewById(R.id.btn_add_contact);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment is the dialog's AddSuccess callback, so a new contact triggers
                // addSuccess and a fresh search.
                AddContactDialog dialog = new AddContactDialog(ContactListFragment.this,context);
                dialog.show(getChildFragmentManager(), "SELECT");
            }
        });

        // The fragment can outlive its view, for example when the pager drops the page's view, so
        // a list left from before is cleared and blanked before the new search.
        if (contactlist.isEmpty()) {
            searchContact();
        } else {
            contactlist.clear();
            recylerView.setAdapter(new RecycleViewContactAdapter((AppCompatActivity) getActivity(), getActivity(), contactlist));
            recylerView.invalidate();
            searchContact();

        }

    }

    /**
     * Static, so every instance of this fragment uses one filter. Both fields form the body of
     * each search.
     */
    public static String groupid, sName;


    /**
     * search contacts
     */
    void searchContact() {
        if (contactlist.isEmpty() && contactlist == null) {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.accumulate("name", sName);
                jsonParam.accumulate("group_id", groupid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(View.VISIBLE);
            getActivity().setProgressBarIndeterminateVisibility(true);
            new AsyncHttpHelper(GET_CONTACT_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, this, context, false, true, jsonParam).execute(DataUrl.getContact);
            swipeLayout.setRefreshing(false);
        } else {
            // The list is cleared, and the empty adapter blanks it until the reply comes.
            contactlist.clear();
            recylerView.setAdapter(new RecycleViewContactAdapter((AppCompatActivity) getActivity(), getActivity(), contactlist));
            recylerView.invalidate();
            // The body holds the current filter, for example {"name":"","group_id":"0"} right
            // after onViewCreated.
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.accumulate("name", sName);
                jsonParam.accumulate("group_id", groupid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(View.VISIBLE);
            getActivity().setProgressBarIndeterminateVisibility(true);
            new AsyncHttpHelper(GET_CONTACT_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, this, context, false, true, jsonParam).execute(DataUrl.getContact);
            swipeLayout.setRefreshing(false);
        }
        swipeLayout.setRefreshing(false);
    }

    SwipeRefreshLayout swipeLayout;

    @Override
    public void addSuccess() {
        // Reloads the whole list so the contact just added appears.
        searchContact();
    }

    @Override
    public void httpSuccess(String result, int requestcode) {
        if (requestcode==GET_CONTACT_REQUEST) {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
            // The reply holds every match, so it replaces the rows of any earlier reply. loaddata
            // then shows them through a new adapter.
            contactlist.clear();
            parseResult(result);
            loaddata();

        }
    }

    @Override
    public void httpFailure(int statusCode, String failureString, int requestcode) {
        // The progress bar is hidden for every failure code, even those that show no message.
        progressBar.setVisibility(View.GONE);
        switch (statusCode) {
            case HttpResponseCode.NotFound:

                break;
            case HttpResponseCode.BadRequest:

                new SnackBarHelper(swipeLayout, getString(R.string.err_bad_request));
                break;
            // An unauthorised reply logs the user out: it closes the activity, clears the is_login
            // flag and starts LoginActivity in a new task.
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(swipeLayout, getString(R.string.err_not_authorize));
                getActivity().finish();
                sp.setBolDataToPref("is_login",false);
                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            default:
                break;
        }
    }
    public void loaddata() {
        // context must be an AppCompatActivity; the one set in onAttach is the host activity.
        adapter = new RecycleViewContactAdapter((AppCompatActivity) context, context, contactlist);
        recylerView.setAdapter(adapter);
    }

    /**
     * Expects a reply such as {"Contact":[{"ID":"7","Contact_name":"A","Contact_number":"123"}]},
     * which adds one item with those three values. A missing key inside a row gives "". A missing
     * "Contact" array throws, and the exception is caught, so the list keeps what it held. Rows
     * are appended, so the caller clears the list first.
     */
    private void parseResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("Contact");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonRow = jsonArray.optJSONObject(i);
                ContactListItem item = new ContactListItem();
                item.ID=jsonRow.optString("ID");
                item.Contact=jsonRow.optString("Contact_name");
                item.number=jsonRow.optString("Contact_number");
                contactlist.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
