/*
 * Runs a dialog that adds a contact to a group chosen from a spinner. When the view is created it
 * fetches the group list. httpSuccess then parses the list into groupList and loaddata fills the
 * spinner with it. Picking a row stores that row's id text in grpId. Save checks the name, the
 * number and that a group other than "0" is chosen, then posts all three. On a success status the
 * dialog closes, calls addSuccess on its parent fragment and shows a snackbar on the activity's
 * content.
 */
package com.dramedor.mobimpmessaging.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dramedor.mobimpmessaging.R;
import com.dramedor.mobimpmessaging.adapters.customSpinnerAdapter;
import com.dramedor.mobimpmessaging.tool.GroupItem;
import com.dramedor.mobimpmessaging.util.HttpMethodHelper;
import com.dramedor.mobimpmessaging.util.HttpResponseCode;
import com.dramedor.mobimpmessaging.util.SharedPrefHelper;
import com.dramedor.mobimpmessaging.util.SnackBarHelper;
import com.dramedor.mobimpmessaging.webservice.AsyncHttpHelper;
import com.dramedor.mobimpmessaging.webservice.DataUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AddContactDialog extends DialogFragment implements AdapterView.OnItemSelectedListener, AsyncHttpHelper.HttpTask{

    private static final int GET_GROUP_REQUEST = 1;
    private static final int POST_CONTACT = 2;
    EditText contactname;
    EditText contactNum;
    Spinner spin;
    /**
     * Stays "0" until a spinner row is selected; save refuses to post while it holds "0".
     */
    String grpId="0";
    AddSuccess task;
    ArrayList<GroupItem> groupList;
    private TextInputLayout inputLayoutName;
    private TextInputLayout inputLayoutContact;
    Button save;
    SharedPrefHelper sp;
    Context context;
    @SuppressLint("ValidFragment")

    public AddContactDialog(AddSuccess task, Context context) {
        this.task=task;
        this.context=context;
    }

    public AddContactDialog() {
    }

    /**
     * Sets task and context again when attached, since a dialog that the system restores is built
     * without them. It is shown on the child manager of the contact list that it tells.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the parent fragment does not implement AddSuccess, and
        // leaves task null if there is no parent fragment.
        this.task=(AddSuccess) getParentFragment();
        this.context=context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Has to run before the dialog's content is set, so it sits here rather than in
        // onViewCreated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.add_contact_dialog,container);
        sp=new SharedPrefHelper(getActivity().getApplicationContext());

        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spin = (Spinner) view.findViewById(R.id.spinGroup);
        spin.setOnItemSelectedListener(this);
        // Sends a GET with an empty body for the group list; the spinner is filled later, when the
        // reply reaches httpSuccess.
        AsyncHttpHelper helper=new AsyncHttpHelper(GET_GROUP_REQUEST,true,sp.getDataFromPref("bearer_token")
                , HttpMethodHelper.GET,AddContactDialog.this,context,true,false,new JSONObject());
        helper.execute(DataUrl.getGroup);


        inputLayoutName = (TextInputLayout) view.findViewById(R.id.tl_contactName);
        inputLayoutContact = (TextInputLayout) view.findViewById(R.id.tl_contactNumber);
        contactname= (EditText) view.findViewById(R.id.edt_contactName);
        contactNum= (EditText) view.findViewById(R.id.edt_contactNumber);

        save= (Button) view.findViewById(R.id.btn_contact_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Returns early on an empty name, so the number and group are not checked until a
                // name is given.
                if(contactname.getText().toString().isEmpty()){
                    inputLayoutName.setError(getString(R.string.err_cont_name));
                    return;
                }
                else{
                    inputLayoutName.setErrorEnabled(false);
                }
                if (contactNum.getText().toString().isEmpty() || !Patterns.PHONE.matcher(contactNum.getText()).matches()){
                    inputLayoutContact.setError(getString(R.string.err_cont_num));
                }
                else
                    {
                    inputLayoutContact.setErrorEnabled(false);

                    // A missing group is reported through the number field's layout, so that error
                    // appears under the number input.
                    if(grpId.equals("0")){
                        inputLayoutContact.setError(getString(R.string.err_cont_grp));
                    }
                    else{
                        inputLayoutContact.setErrorEnabled(false);

                        JSONObject obj=new JSONObject();
                        try {
                            obj.accumulate("name",contactname.getText().toString());
                            obj.accumulate("number",contactNum.getText().toString());
                            obj.accumulate("group",grpId);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Posts name, number and group id; the reply comes back to httpSuccess
                        // with POST_CONTACT.
                        AsyncHttpHelper helper=new AsyncHttpHelper(POST_CONTACT,true,sp.getDataFromPref("bearer_token")
                                , HttpMethodHelper.POST,AddContactDialog.this,context,false,true,obj);
                        helper.execute(DataUrl.addContact);
                    }
                }

            }
        });


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The group id is read from the hidden id view inside the selected row, not from the
        // position, so it depends on customSpinnerAdapter's row layout containing txtSpinnerId.
        TextView txtGrpId=((TextView) view.findViewById(R.id.txtSpinnerId));
        grpId=txtGrpId.getText().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    public interface AddSuccess
    {
        void addSuccess();

    }

    @Override
    public void httpSuccess(String response, int requestCode)
    {
        // parseResult must run first because loaddata builds the adapter from the groupList that
        // parseResult creates.
        if (requestCode==GET_GROUP_REQUEST){
            parseResult(response);
            loaddata();
        }

        if (requestCode==POST_CONTACT){
            try {
                JSONObject obj = new JSONObject(response);
                // Success here is the string "success" in status; optString returns an empty
                // string when status is missing, which takes the failure branch.
                if(obj.optString("status").equals("success")){
                    // The context is cast to Activity below, so this relies on the dialog being
                    // attached to an activity context.
                    dismiss();
                    task.addSuccess();
                    // The dialog's views left the screen with it, so the snackbar goes on the
                    // activity's content.
                    new SnackBarHelper(((Activity) context).findViewById(android.R.id.content),context.getString(R.string.msg_contact_add));

                }else{
                    new SnackBarHelper(contactname,context.getString(R.string.err_contact_add));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void httpFailure(int errorcode, String message, int requestCode) {
        // Only the BadRequest and unauthorise codes show a snackbar, anchored on the name field;
        // other codes are ignored.
        switch (errorcode){
            case HttpResponseCode.BadRequest:
                new SnackBarHelper(contactname,context.getString(R.string.err_bad_request));
                break;
            case HttpResponseCode.unauthorise:
                new SnackBarHelper(contactname,context.getString(R.string.err_not_authorize));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new adapter on every call, so the spinner shows exactly the current groupList,
     * which is empty if parsing failed.
     */
    public void loaddata(){
        customSpinnerAdapter adapter=new customSpinnerAdapter(context.getApplicationContext(),groupList);
        spin.setAdapter(adapter);
    }
    private void parseResult(String response){

        // A new list on every parse means a second load replaces the groups instead of adding to
        // them.
        groupList=new ArrayList<>();
        try {
            JSONObject obj =new JSONObject(response);
            // If the Group array is missing, the JSONException is caught and groupList stays
            // empty.
            JSONArray jarray=obj.getJSONArray("Group");

            for(int i=0;i<jarray.length();i++){
                JSONObject obj2=jarray.optJSONObject(i);
                GroupItem item=new GroupItem();
                // optString gives an empty string for a missing ID or Group_name, so such a group
                // still gets a row in the spinner.
                item.GroupId=obj2.optString("ID");
                item.Name=obj2.optString("Group_name");
                groupList.add(item);

            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
