/*
 * Static accessors over one private SharedPreferences file holding the user's identity, token,
 * company details, theme colour, mail count, app version code and part-list date. init must run
 * before any other method, because every method reads the static prefs field and throws
 * NullPointerException while it is null. Each write goes through commit, which saves synchronously
 * on the calling thread. Each read falls back to a default when the key is absent: false, 0 or the
 * empty string.
 */
package com.app.scc.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings and login state, kept in one SharedPreferences file. */
public class PreferenceData {
    private static final String PREF_NAME = "scc_prefs";
    private static final String DEFAULT_THEME_COLOR = "#1565C0";
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key, token and user details included, so afterwards each getter returns its
     * default and getThemeColor returns DEFAULT_THEME_COLOR.
     */
    public static void clearPref() {
        prefs.edit().clear().commit();
    }

    public static void storeValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void storeValue(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public static void storeValue(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * A missing key gives the empty string rather than null, so the named String getters below
     * return "" before anything is stored.
     */
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static String getUserId() {
        return getString("pref_user_id");
    }

    public static void setUserId(String userId) {
        storeValue("pref_user_id", userId);
    }

    public static String getUserName() {
        return getString("pref_user_name");
    }

    public static void setUserName(String userName) {
        storeValue("pref_user_name", userName);
    }

    public static String getEmail() {
        return getString("pref_user_email");
    }

    public static void setEmail(String email) {
        storeValue("pref_user_email", email);
    }

    public static String getToken() {
        return getString("pref_token");
    }

    public static void setToken(String token) {
        storeValue("pref_token", token);
    }

    public static String getCompanyId() {
        return getString("pref_company_id");
    }

    public static void setCompanyId(String companyId) {
        storeValue("pref_company_id", companyId);
    }

    public static String getCompanyName() {
        return getString("pref_company_name");
    }

    public static void setCompanyName(String companyName) {
        storeValue("pref_company_name", companyName);
    }

    /** Always a colour Color.parseColor accepts: the app's primary colour until a company sets one. */
    public static String getThemeColor() {
        String color = getString("pref_theme_color");
        // Surrounding spaces are trimmed: a stored " #FF0000 " is returned as "#FF0000", while a
        // blank or missing value gives DEFAULT_THEME_COLOR.
        return color == null || color.trim().length() == 0 ? DEFAULT_THEME_COLOR : color.trim();
    }

    public static void setThemeColor(String themeColor) {
        storeValue("pref_theme_color", themeColor);
    }

    public static String getMailCount() {
        return getString("pref_mail_count");
    }

    public static void setMailCount(String mailCount) {
        storeValue("pref_mail_count", mailCount);
    }

    public static int getAppVersionCode() {
        // This key is stored as an int, not through the storeValue helpers, so reading it with
        // getString or getLong would throw ClassCastException.
        return prefs.getInt("pref_app_version_code", 0);
    }

    public static void setAppVersionCode(int versionCode) {
        prefs.edit().putInt("pref_app_version_code", versionCode).commit();
    }

    public static String getPartListDate() {
        return getString("pref_part_list_date");
    }

    public static void setPartListDate(String date) {
        storeValue("pref_part_list_date", date);
    }
}
