/*
 * Integer tags that callers may pass as AsyncHttpHelper's requestCode, which is echoed to its
 * callbacks.
 */
package com.dramedor.mobimpmessaging.util;

public class RequestCode {
    public static int GET_REQUEST = 1;
    public static int POST_REQUEST = 2;
    public static int PUT_REQUEST = 3;
    public static int DELETE_REQUEST = 4;
    public static int PATCH_REQUEST = 5;
}
