/*
 * Builds HttpURLConnection objects with a given HTTP verb and a bearer Authorization header, but
 * does not connect them or send anything. The four methods differ only in the verb they set, which
 * comes from the public static fields of the same names. The caller owns the returned connection
 * and must send the body, read the response and disconnect.
 */
package com.dramedor.mobimpmessaging.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpMethodHelper {
    /**
     * These fields are public and not final, so reassigning one changes the verb sent by the
     * matching method below.
     */
    public static String GET = "GET";
    public static String POST = "POST";
    public static String PUT = "PUT";
    public static String DELETE = "DELETE";

    public HttpURLConnection GET(String tokan, URL url){
        HttpURLConnection client = null;
        try {
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod(GET);
            client.setRequestProperty("Authorization", "Bearer "+tokan);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return client;
    }
    public HttpURLConnection POST(String tokan, URL url){
        HttpURLConnection client = null;
        try {
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod(POST);
            client.setRequestProperty("Authorization", "Bearer "+tokan);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return client;
    }
    public HttpURLConnection PUT(String tokan, URL url){
        HttpURLConnection client = null;
        try {
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod(PUT);
            client.setRequestProperty("Authorization", "Bearer "+tokan);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return client;
    }
    public HttpURLConnection DELETE(String tokan, URL url){
        HttpURLConnection client = null;
        try {
            client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod(DELETE);
            client.setRequestProperty("Authorization", "Bearer "+tokan);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return client;
    }
}
