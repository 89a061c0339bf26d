/*
 * Holds the server endpoint URLs. Each one is built once, at class initialization, by adding a
 * path to host.
 */
package com.dramedor.mobimpmessaging.webservice;

public class DataUrl {
    /**
     * The server's address; the system property dataurl.host points the app at another one.
     */
    public static String host = System.getProperty("dataurl.host", "http://app-host.example/");

    /**
     * Each path is appended with no separator, so host must end with "/". The dataurl.host
     * property must be set before this class is first used, because later changes to host do not
     * update these strings.
     */
    public static String login = host + "Api_v1/login";
    public static String resetPassword = host + "Api_v1/resetPassword";
    public static String checkBalance = host + "Api_v1/checkBalance";
    public static String addCallerId = host + "Api_v1/addCallerId";
    public static String verifyCallerId = host + "Api_v1/verifyCallerId";
    public static String resendotp = host + "Api_v1/resendCallerId";
    public static String deleteCallerID = host + "Api_v1/deleteCallerID";
    public static String campaignReport = host + "Api_v1/campaignReport";
    public static String campaignReportDetails = host + "Api_v1/campaignReportDetails";
    public static String voicecall = host + "Api_v1/voicecall";
    public static String addContact = host + "Api_v1/addContact";
    public static String addGroup = host + "Api_v1/addGroup";
    public static String getContact = host + "Api_v1/getContact";
    public static String getGroup = host + "Api_v1/getGroup";
    public static String getCallerId = host + "Api_v1/getCallerId";
    public static String deleteContact = host + "Api_v1/deleteContact";
    public static String deleteGroup = host + "Api_v1/deleteGroup";





}
