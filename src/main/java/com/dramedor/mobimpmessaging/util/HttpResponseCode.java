/*
 * Named HTTP status codes; AsyncHttpHelper treats only 200 and 201 as success.
 */
package com.dramedor.mobimpmessaging.util;

public class HttpResponseCode {
    public static final int success = 200;
    public static final int PostSucces = 201;
    public static final int unauthorise = 401;
    public static final int BadRequest = 400;
    public static final int NotFound = 404;
}
