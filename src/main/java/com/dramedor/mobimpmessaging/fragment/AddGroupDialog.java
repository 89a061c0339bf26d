/*
 * Shows a dialog that asks for a group name and posts it to the server as a new group. The save
 * button checks the field and sends a POST with the bearer token saved in preferences. The reply
 * comes back to httpSuccess or httpFailure, matched by the POST_GROUP request code. When the
 * server reports success, the dialog closes and tells its AddSuccess callback so the list can
 * reload. Other replies show an error message on the dialog instead.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.util.HttpMethodHelper;
import com.dramedor.mobimpmessaging.util.HttpResponseCode;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;
import com.dramedor.mobimpmessaging.util.SnackBarHelper;
import com.dramedor.mobimpmessaging.webservice.AsyncHttpHelper;
import com.dramedor.mobimpmessaging.webservice.DataUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's check is turned off because the constructor takes the callback that is told when a group
 * is added. A dialog that the system restores is built without it, so it is set again when
 * attached.
 */
@SuppressLint("ValidFragment")
public class AddGroupDialog extends DialogFragment implements AsyncHttpHelper.HttpTask {
    /**
     * Called after a successful add. onAttach replaces the constructor's value with the parent
     * fragment, so the parent must implement AddSuccess or the cast fails.
     */
    AddSuccess task;
    Context context;
    SharedPrefHelper sp;

    public AddGroupDialog(AddSuccess task) {
        this.task = task;
    }

    public AddGroupDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Shown on the child manager of the group list that it tells.
        task = (AddSuccess) getParentFragment();
    }
    EditText grpName;
    Button save;
    private TextInputLayout inputLayoutName;
    /**
     * Request code passed with the POST and checked in httpSuccess to recognise its reply.
     */
    private static final int POST_GROUP = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which happens after this method returns;
        // the window would reject the request after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        sp = new SharedPrefHelper(getActivity().getApplicationContext());
        context = getActivity().getApplicationContext();
        return inflater.inflate(R.layout.add_group_dialog, container);
    }

    public interface AddSuccess {
        void addSuccess();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputLayoutName = (TextInputLayout) view.findViewById(R.id.tl_grpName);
        grpName = (EditText) view.findViewById(R.id.edt_grpName);
        save = (Button) view.findViewById(R.id.btn_grp_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a name made only of spaces is sent as it is.
                if (grpName.getText().toString().isEmpty()){
                    inputLayoutName.setError(getString(R.string.err_msg_group));
                }else {
                    inputLayoutName.setErrorEnabled(false);
                    JSONObject jsonParam=new JSONObject();
                    try {
                        // The object starts empty, so accumulate just stores the value, giving a
                        // body such as {"name":"Friends"}.
                        jsonParam.accumulate("name",grpName.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This dialog is passed as the HttpTask, so the reply comes back to
                    // httpSuccess or httpFailure tagged with POST_GROUP.
                    new AsyncHttpHelper(POST_GROUP,true,sp.getDataFromPref("bearer_token"),HttpMethodHelper.POST,AddGroupDialog.this, context,false,true,jsonParam).execute(DataUrl.addGroup);
                }

            }
        });
    }

    @Override
    public void httpSuccess(String result, int requestcode) {
        if (requestcode==POST_GROUP){
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            // optString returns "" when "status" is missing, so such a reply takes the error
            // branch. A reply that is not valid JSON only prints a stack trace and shows no
            // message.
            if (jsonObject.optString("status").equals("success")){
                dismiss();
                task.addSuccess();
                // A dialog closed before the reply came is no longer in an activity to show it.
                if (isAdded())
                    new SnackBarHelper(getActivity().findViewById(android.R.id.content),getString(R.string.msg_group_add));
            }else {
                new SnackBarHelper(grpName,context.getString(R.string.err_group_add));
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void httpFailure(int statusCode, String failureString, int requestcode) {
        // Only BadRequest and unauthorise show a message, anchored on the name field; NotFound and
        // any other code leave the dialog unchanged.
        switch (statusCode) {
            case HttpResponseCode.NotFound:
                break;
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(grpName,context.getString(R.string.err_bad_request));
                break;
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(grpName,context.getString(R.string.err_not_authorize));
                break;
            default:
                break;
        }
    }
}
