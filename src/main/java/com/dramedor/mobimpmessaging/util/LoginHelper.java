/*
 * Reports whether the login flag is set in the app's SharedPrefHelper store.
 */
package com.dramedor.mobimpmessaging.util;

import android.content.Context;

public class LoginHelper {
    SharedPrefHelper sp;
    public boolean checkLogin(Context ct){
        sp = new SharedPrefHelper(ct);
        // getBolDataFromPref returns false for a missing key, so an absent flag means logged out.
        if(sp.getBolDataFromPref(PrefCode.IS_LOGIN)!=null&&sp.getBolDataFromPref(PrefCode.IS_LOGIN)){
            return true;
        }else{
            return false;
        }
    }
}
