/*
 * Shows the account's caller IDs in a list and its voice credit balance, both fetched by POST
 * requests that carry the bearer token saved at login. Each request goes through AsyncHttpHelper
 * with its own request code, and the reply comes back to httpSuccess or httpFailure, which branch
 * on that code or on the HTTP status. The caller reply is parsed into the shared contactlist and
 * shown through a new RecycleViewCallerAdapter. Startup, swipe-to-refresh and a successful add in
 * AddCallerIDDialog all reload through searchContact.
 */
package com.dramedor.mobimpmessaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.adapters.RecycleViewCallerAdapter;
import com.dramedor.mobimpmessaging.fragment.AddCallerIDDialog;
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

public class CallerIDActivity extends AppCompatActivity implements AsyncHttpHelper.HttpTask, AddCallerIDDialog.AddSuccess {
    private RecyclerView recylerView;
    /**
     * Request codes passed to AsyncHttpHelper and returned in the callbacks, so httpSuccess can
     * tell a caller list reply from a balance reply.
     */
    private static final int GET_CONTACT_REQUEST = 1;
    private static final int GET_BALANCE_REQUEST = 2;
    public static String sName, groupid;
    SharedPrefHelper sp;
    Context context;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Backing list for every adapter this screen creates. parseResult is the only code that adds
     * to it, and it is cleared before a fetch and again when a caller reply arrives.
     */
    private List<ContactListItem> contactlist = new ArrayList<ContactListItem>();
    LinearLayoutManager mLayoutmanager;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_id);
        context = this;
        sp = new SharedPrefHelper(context);
        recylerView = (RecyclerView) findViewById(R.id.recycle_view_contact);
        mLayoutmanager = new LinearLayoutManager(this);
        recylerView.setLayoutManager(mLayoutmanager);
        // Keeps up to six off-screen row views ready for reuse before they go back to the shared
        // view pool.
        recylerView.setItemViewCacheSize(6);
        progressBar = (ProgressBar) findViewById(R.id.progressBarContact);
        // Stays visible until a caller reply or any failure hides it.
        progressBar.setVisibility(View.VISIBLE);



        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutSearch);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                searchContact();
                // The swipe spinner is stopped at once, and the progress bar shows the wait
                // instead.
                swipeLayout.setRefreshing(false);
            }
        });

        // Startup balance request. Its reply fills txt_balance in httpSuccess.
        AsyncHttpHelper httpTaskContact = new AsyncHttpHelper(GET_BALANCE_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, this, CallerIDActivity.this, false, false, new JSONObject());
        httpTaskContact.execute(DataUrl.checkBalance);

        if (contactlist.isEmpty()) {
            searchContact();

        } else {

            contactlist.clear();
            recylerView.setAdapter(new RecycleViewCallerAdapter(CallerIDActivity.this,context, contactlist));
            recylerView.invalidate();

            searchContact();
        }

        Button addbtn = (Button) findViewById(R.id.btn_add_new_caller);
        addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is passed as the AddSuccess listener, so a successful add calls
                // addcallerSuccess, which reloads the list.
                AddCallerIDDialog addCallerIDDialog = new AddCallerIDDialog(CallerIDActivity.this, CallerIDActivity.this);
                addCallerIDDialog.show(getSupportFragmentManager(),"SELECT");
            }
        });

    }


    /**
     * Starts the caller ID request and a balance request. Both replies arrive later in
     * httpSuccess, so the list is not filled when this returns.
     */
    void searchContact() {
        if (contactlist.isEmpty() && contactlist == null) {
            progressBar.setVisibility(View.VISIBLE);
            setProgressBarIndeterminateVisibility(true);
            AsyncHttpHelper httpTaskContact = new AsyncHttpHelper(GET_CONTACT_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, this, context, false, false, new JSONObject());
            httpTaskContact.execute(DataUrl.getCallerId);

            AsyncHttpHelper httpTaskContact2 = new AsyncHttpHelper(GET_BALANCE_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, this, CallerIDActivity.this, false, false, new JSONObject());
            httpTaskContact2.execute(DataUrl.checkBalance);
            swipeLayout.setRefreshing(false);
        } else {
            // The list is emptied and a fresh adapter set before each fetch, so the old rows don't
            // show while it runs.
            contactlist.clear();
            recylerView.setAdapter(new RecycleViewCallerAdapter(CallerIDActivity.this,context, contactlist));
            recylerView.invalidate();
            progressBar.setVisibility(View.VISIBLE);
            setProgressBarIndeterminateVisibility(true);
            AsyncHttpHelper httpTaskContact = new AsyncHttpHelper(GET_CONTACT_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, this, context, false, false, new JSONObject());
            httpTaskContact.execute(DataUrl.getCallerId);

            AsyncHttpHelper httpTaskContact2 = new AsyncHttpHelper(GET_BALANCE_REQUEST, true, sp.getDataFromPref("bearer_token"), HttpMethodHelper.POST, this, CallerIDActivity.this, false, false, new JSONObject());
            httpTaskContact2.execute(DataUrl.checkBalance);
            swipeLayout.setRefreshing(false);
        }
        swipeLayout.setRefreshing(false);

    }

    @Override
    public void httpSuccess(String result, int requestCode) {
        // Caller reply: the progress bar is hidden, the list is rebuilt from the JSON, and then a
        // new adapter shows it.
        if (requestCode == GET_CONTACT_REQUEST) {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
            // Each reply holds the whole list, so it replaces the rows of any earlier reply.
            contactlist.clear();
            parseResult(result);
            loaddata();
        }
        if (requestCode == GET_BALANCE_REQUEST){
            try {
                JSONObject jsonObject = new JSONObject(result);
                TextView balance = (TextView) findViewById(R.id.txt_balance);
                // The balance is shown only when "success" is true. A missing "data" object throws
                // a JSONException, which is caught below and leaves the old text in place.
                if (jsonObject.optBoolean("success")){
                    balance.setText(jsonObject.getJSONObject("data").optString("voice_credit"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void httpFailure(int statusCode, String result, int requestCode) {
        progressBar.setVisibility(View.GONE);
        switch (statusCode) {
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(swipeLayout, getString(R.string.err_bad_request));
                break;
            // An unauthorised reply ends the session: is_login is set false, and the login screen
            // opens in a new task.
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(swipeLayout, getString(R.string.err_not_authorize));
                finish();
                sp.setBolDataToPref("is_login",false);
                context.startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case HttpResponseCode.NotFound:
                break;
        }
    }

    /**
     * A new adapter over the same list makes the RecyclerView rebind every row.
     */
    public void loaddata() {
        recylerView.setAdapter(new RecycleViewCallerAdapter(CallerIDActivity.this,context, contactlist));
    }

    /**
     * Expects an object with a "caller" array and reads "Name" and "caller_id" from each element.
     * For example, {"caller":[{"Name":"Ann","caller_id":"555"}]} adds one item with Contact "Ann"
     * and number "555", and a missing key gives an empty string. If "caller" is absent, the
     * JSONException is caught, and the list stays as it was cleared.
     */
    private void parseResult(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("caller");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObjectRow = jArray.optJSONObject(i);
                ContactListItem contact = new ContactListItem();
                contact.Contact = jObjectRow.optString("Name");
                contact.number = jObjectRow.optString("caller_id");
                contactlist.add(contact);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void addcallerSuccess() {
        searchContact();
    }
}
