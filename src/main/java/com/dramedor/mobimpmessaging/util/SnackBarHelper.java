/*
 * Building an instance shows a long Snackbar on the given view; the object keeps no state.
 */
package com.dramedor.mobimpmessaging.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackBarHelper {
    public SnackBarHelper(View v, String toString) {
        Snackbar snackbar = Snackbar.make(v, toString, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
