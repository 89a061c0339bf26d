/*
 * Key names for the values kept through SharedPrefHelper. Only the string values reach storage,
 * not the constant names.
 */
package com.dramedor.mobimpmessaging.util;

public class PrefCode {

    public static final String DISPLAY_NAME = "display_name";
    public static final String TOKEN = "bearer_token";
    public static final String USERNAME = "user_name";
    public static final String IS_LOGIN = "is_login";
    public static final String MY_FOLLOWER_COUNT = "my_follower_count";
    public static final String MY_FOLLOWING_COUNT = "my_following_count";
    /**
     * Changing any value here, such as this spelling, leaves entries saved under the old key
     * unreadable through the constant.
     */
    public static final String IS_CATEGORY_SELECTED = "is_catagory_selected";
    public static final String IS_COUNTRY_SELECTED = "is_country_selected";
    public static final String COUNTRY = "selected_country";
    public static final String PROFILE_URL = "profile_url";
    public static final String MY_VIDEO_COUNT = "my_video_count";
    public static final String IS_USER_DATA_FETCH = "is_user_data_fetch";


}
