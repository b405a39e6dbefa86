/*
 * Static helpers with no state beyond constants. Input text is normalised through filter, which
 * turns null and any case of the word "null" into "". Most parsers build on filter: getInt,
 * getDouble and the date conversions return 0, a default or "" for bad input instead of throwing.
 * Dates pass between millis and text with Locale.US patterns: sync stamps in local time, history
 * stamps in UTC. log always writes to logcat, and also appends to a file on external storage while
 * the preference is on. The rest wraps platform calls such as connectivity, screen size, keyboard,
 * list sizing, and intents that show a toast when no app can handle them.
 */
package com.app.scc.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.app.scc.MainFragmentActivity;
import com.app.scc.fragment.ManageJobDetailFragment;
import com.app.scc.model.ClsAppointment;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.prefs.PreferenceData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Shared helpers: logging, text and number filters, dates, device checks, dialogs and intents. */
public class Utility {
    /**
     * Default logcat tag for the one-argument log.
     */
    private static final String TAG = "SCC";
    /**
     * Local time with milliseconds and no zone marker; getCurrentSyncDateTime writes it and
     * getCurrentSyncMillis reads it.
     */
    private static final String SYNC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Relative to the external storage root.
     */
    private static final String LOG_FILE = "SCC/scc_log.txt";

    public static void log(String msg) {
        log(TAG, msg);
    }

    /** Logcat always; also appended to the log file on external storage while the log is enabled. */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        // Read on every call, so turning the preference on or off takes effect at once.
        if (PreferenceData.getBoolean("pref_is_log_enable")) {
            try {
                File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
                // Creates the folder on first use, since FileWriter cannot create missing parent
                // folders.
                file.getParentFile().mkdirs();
                // true appends, so entries from earlier runs are kept.
                FileWriter writer = new FileWriter(file, true);
                writer.write(convertMillisToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS")
                        + " " + tag + ": " + msg + "\n");
                writer.close();
            } catch (IOException e) {
                // A failed file write is only reported to logcat; log never throws IOException to
                // its caller.
                Log.e(TAG, "log file: " + e);
            }
        }
    }

    /** null and the text "null" become "". */
    public static String filter(String value) {
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }

    public static boolean isNotEmpty(CharSequence value) {
        // Blank text and "null" count as empty: "   " trims to length 0.
        return value != null && filter(value.toString()).trim().length() > 0;
    }

    /** An amount counts as given when it is not zero. */
    public static boolean isNotEmpty(double value) {
        // Exact comparison: 0.0 and -0.0 count as empty, while 0.001 counts as given.
        return value != 0;
    }

    public static boolean isValidEmail(String email) {
        // The empty check runs first, so the matcher never sees null.
        return isNotEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String md5(String text) {
        try {
            // MD5 yields 16 bytes; each becomes two lowercase hex digits, e.g. 10 gives "0a", so
            // the result is 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms must support MD5 and UTF-8, so these are rethrown unchecked rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }

    public static int getInt(String value) {
        return getInt(value, 0);
    }

    public static int getInt(String value, int defaultValue) {
        try {
            // " 42 " gives 42; "4.5", "" and null fall back to defaultValue.
            return Integer.parseInt(filter(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A job part's quantity in whole stock units: empty counts as 1 and a fraction is dropped. */
    public static int getStockQuantity(String qty) {
        // Null, blank and "null" give 1; "2.7" parses to 2.7 and the cast truncates it to 2.
        return (int) (isNotEmpty(qty) ? Double.parseDouble(qty.trim()) : 1);
    }

    public static double getDouble(String value) {
        try {
            // Grouping commas are dropped first: "1,234.50" gives 1234.5, and anything unparseable
            // gives 0.
            return Double.parseDouble(filter(value).trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Rounded half up to two decimals. */
    public static double getTwoDecimal(double value) {
        // BigDecimal has no form for NaN or infinity, so those are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // valueOf works from the double's shortest decimal text, so 2.675 rounds to 2.68.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Two decimals as text, e.g. 5 gives "5.00". */
    public static String filterNumber(double value) {
        // Locale.US keeps the dot as decimal point on any device; 1234.5 gives "1234.50", without
        // grouping.
        return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(getTwoDecimal(value));
    }

    public static String getTwoDecimalFraction(double value) {
        return filterNumber(value);
    }

    public static String convertTwoDigit(int value) {
        // Only 0 to 9 gain a leading zero: 7 gives "07", 12 gives "12", -3 stays "-3".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public static String convertMillisToDate(long millis, String format) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat(format, Locale.US).format(new Date(millis));
    }

    /** 0 when the text is empty or does not match the pattern. */
    public static long convertDateToMillis(String date, String format) {
        if (!isNotEmpty(date)) {
            return 0;
        }
        try {
            // Reads in the default time zone; parse reads from the start of the text and can leave
            // trailing text unread.
            return new SimpleDateFormat(format, Locale.US).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Re-formats a date; fromUtc reads the input as UTC and writes local time. "" when it does not parse. */
    public static String convertDateToFormat(String date, String inFormat, String outFormat, boolean fromUtc) {
        Date parsed = parseDate(date, inFormat, fromUtc);
        // With fromUtc, 14:00 read as UTC prints as 15:00 on a device one hour ahead of UTC.
        return parsed == null ? "" : new SimpleDateFormat(outFormat, Locale.US).format(parsed);
    }

    /** As convertDateToFormat, but a date that does not parse is shown as it came. */
    public static String convertDateToFormatTemp(String date, String inFormat, String outFormat, boolean fromUtc) {
        Date parsed = parseDate(date, inFormat, fromUtc);
        // filter turns a null input into "", so this never returns null.
        return parsed == null ? filter(date) : new SimpleDateFormat(outFormat, Locale.US).format(parsed);
    }

    private static Date parseDate(String date, String format, boolean utc) {
        if (!isNotEmpty(date)) {
            return null;
        }
        SimpleDateFormat in = new SimpleDateFormat(format, Locale.US);
        // Without utc the input is read in the device zone, so the wall-clock time stays the same.
        if (utc) {
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return in.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Local time, "yyyy-MM-dd'T'HH:mm:ss.SSS": the sync_date of a changed row. */
    public static String getCurrentSyncDateTime() {
        // getCurrentSyncMillis reads this back in the same default zone, so on one device the
        // round trip keeps the instant to the millisecond.
        return convertMillisToDate(System.currentTimeMillis(), SYNC_DATE_FORMAT);
    }

    public static long getCurrentSyncMillis(String syncDateTime) {
        return convertDateToMillis(syncDateTime, SYNC_DATE_FORMAT);
    }

    /** UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", as the history logs store DateTime. */
    public static String getCurrentDateTimeForStickeyNote() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The 'Z' in the pattern is a literal letter; this line makes it true by formatting in
        // UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String getFileName(String path) {
        String value = filter(path);
        // With no slash, lastIndexOf gives -1 and +1 gives 0, so the whole text comes back;
        // "a/b.pdf" gives "b.pdf", and a trailing slash gives "".
        return value.substring(value.lastIndexOf('/') + 1);
    }

    /** [{"Key": k, "Value": v}, ...]; convertJsonArrayToArrayList reads it back. */
    public static JsonArray convertArrayListToJsonArry(ArrayList<ClsKeyValue> list) {
        JsonArray array = new JsonArray();
        for (ClsKeyValue item : list) {
            JsonObject object = new JsonObject();
            object.addProperty("Key", item.getKey());
            Object value = item.getValue();
            // Booleans keep their JSON type; every other value, numbers included, is written as a
            // string, and null as JSON null.
            if (value instanceof Boolean) {
                object.addProperty("Value", (Boolean) value);
            } else {
                object.addProperty("Value", value == null ? null : value.toString());
            }
            array.add(object);
        }
        return array;
    }

    public static ArrayList<ClsKeyValue> convertJsonArrayToArrayList(JsonArray array) {
        ArrayList<ClsKeyValue> list = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            JsonElement value = object.get("Value");
            Object parsed = null;
            // A missing or JSON-null Value reads back as null, and numbers come back as strings: a
            // value of 5 returns as "5".
            if (value != null && value.isJsonPrimitive()) {
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                parsed = primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
            }
            list.add(new ClsKeyValue(object.get("Key").getAsString(), parsed));
        }
        return list;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package lookup fails.
            return 0;
        }
    }

    public static boolean isTablet(Context context) {
        // The mask drops the other screenLayout bits, so SIZE_LARGE and SIZE_XLARGE both count as
        // a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Sizes a ListView inside a scrolling parent to the sum of its rows. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth();
        // Before the first layout the width is 0, so rows are measured without a width limit;
        // after it, rows wrap within the list's width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Gives a row with no params the full-width, content-high params of a list row before
            // measuring it.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The height spec is UNSPECIFIED, so each row reports its natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 100 px with 2 px dividers give 300 + 2 * 2 =
        // 304; an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private static void startIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Covers every intent sent through startIntent when no app can handle it.
            toast(context, "No app found to open this");
        }
    }

    public static void callNumber(Context context, String number) {
        // ACTION_CALL dials without the dialer's confirmation and needs the CALL_PHONE permission;
        // Uri.encode escapes characters such as # in the number.
        startIntent(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(filter(number).trim()))));
    }

    public static void openGmail(Context context, String email, String subject) {
        // fromParts encodes the address into the mailto URI, so only mail apps answer
        // ACTION_SENDTO.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", filter(email).trim(), null));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        startIntent(context, intent);
    }

    public static void openAddressOnMap(Context context, String address) {
        // A geo URI at 0,0 with a q query asks the map app to search the encoded address text.
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(filter(address).trim()))));
    }

    public static void openDocument(String url, Context context) {
        if (isNotEmpty(url)) {
            startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        }
    }

    public static void openPlayStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            // Tries the store app's market scheme first; without that app, the web address goes
            // through startIntent, which shows a toast if that also fails.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            startIntent(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Opens the job's detail screen; where the split pane can show (tablet or landscape) the pane
     * also gets the job's read-only summary.
     */
    public static void switchToManageJobDetailFragment(FragmentActivity activity, ClsAppointment appointment,
                                                       boolean fromSearchCall) {
        // The cast requires a MainFragmentActivity; any other FragmentActivity throws
        // ClassCastException.
        MainFragmentActivity main = (MainFragmentActivity) activity;
        ManageJobDetailFragment fragment = new ManageJobDetailFragment();
        fragment.setClsAppointment(appointment);
        fragment.setFromSearchCall(fromSearchCall);
        main.switchFragment(fragment, ManageJobDetailFragment.class.getSimpleName(), true);
        // The split pane is filled on a large screen in any orientation, and on a phone only in
        // landscape.
        if (isTablet(activity) || activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            main.switchToDetailsFragment(appointment, fromSearchCall);
        }
    }
}
