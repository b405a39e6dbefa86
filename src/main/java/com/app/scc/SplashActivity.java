/*
 * Launch screen that resets the part-list check record once per day, optionally asks the server
 * for the current app version, and then opens MainFragmentActivity. Control reaches procced in
 * several ways: directly when offline, when the version request fails or shows no newer version,
 * when the user picks remind-later, or from onResume after a trip to the Play Store. procced keeps
 * the screen up until SPLASH_TIMEOUT milliseconds have passed since lStartTime was recorded in
 * onCreate. It then starts the main activity and finishes this one.
 */
package com.app.scc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.scc.database.QueryDatabase;
import com.app.scc.jsonparser.ParserAppVersion;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    private static final int REQ_APP_VERSION = 1001;
    private static final String PART_LIST_DATE_FORMATE = "dd-MMM-yyyy";
    /**
     * Minimum time in milliseconds that the splash stays visible, measured from lStartTime.
     */
    private static long SPLASH_TIMEOUT = 1200;
    /**
     * Set when the user leaves for the Play Store from the update dialog, so that onResume carries
     * on to the main screen when the user comes back.
     */
    boolean isFromPlaystoreUpgrade = false;

    private long lStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFromPlaystoreUpgrade = false;
        setContentView(R.layout.activity_splash);

        //hide action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }


        lStartTime = new Date().getTime();

        // A stored date before today (a new day) resets it to today and clears the part-list
        // check table. An unparseable date is reset without clearing the table. No stored date
        // simply starts the record.
        String partListDate = PreferenceData.getPartListDate();

        if (Utility.isNotEmpty(partListDate)) {
            SimpleDateFormat sdf = new SimpleDateFormat(PART_LIST_DATE_FORMATE);
            Date dateObj;
            try {
                dateObj = sdf.parse(partListDate);
                // Formatting today and parsing it back drops the time of day, so both dates fall
                // at midnight. A date stored earlier today is therefore not before it, and only a
                // date from a previous day triggers the reset.
                Date currentDate = sdf.parse(sdf.format(new Date()));

                if (dateObj.before(currentDate)) {
                    setCurrentDateInPreferance();
                    QueryDatabase.getInstance().deletePartListCheckTable();
                }
            } catch (ParseException e) {
                setCurrentDateInPreferance();

                e.printStackTrace();
            }
        } else {
            setCurrentDateInPreferance();
        }

        if (Utility.checkInternetConnection(this)) {
            callAppVersionCode();
        } else {
            procced();
        }
    }

    /**
     * Stores today in dd-MMM-yyyy form so the next launch can tell whether a new day has begun.
     */
    private void setCurrentDateInPreferance() {
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());

        PreferenceData.setPartListDate(new SimpleDateFormat(PART_LIST_DATE_FORMATE).format(calendar.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isFromPlaystoreUpgrade) {
            procced();
        }
    }

    public void callAppVersionCode() {
        NetworkTask task = new NetworkTask(this);
        task.setIsMultipart(false);
        task.setmCallback(new AsyncTaskCompleteListener() {

            @Override
            public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
                // The parser's result replaces the response only for a successful reply to this
                // request code that has a body. Anything else passes through unchanged for
                // onTaskComplete to handle.
                if (response.isSuccess() && response.getResult_String() != null
                        && response.getRequestCode() == REQ_APP_VERSION) {
                    return new ParserAppVersion(response).parse();
                } else {
                    return response;
                }
            }

            @Override
            public void onTaskComplete(ClsNetworkResponse response) {
                if (response.getRequestCode() == REQ_APP_VERSION) {
                    ProgressDialogUtility.dismiss();
                    if (response.isSuccess()) {

                        // An update is offered only when the installed version code is lower than
                        // the one held in PreferenceData. An equal or higher version, or a failed
                        // request, goes straight on, so the version check never holds up startup.
                        if (Utility.getAppVersion(SplashActivity.this) < PreferenceData.getAppVersionCode()) {
                            PreferenceData.storeValue("pref_time", System.currentTimeMillis());
                            ProgressDialogUtility.showAlertWithClickEvent(SplashActivity.this, R.string
                                    .update_title, R.string.version_upgrade_message, false, true, new
                                    ProgressDialogUtility.OnDialogButtonClick() {
                                        @Override
                                        public void onDialogButtonClick(int which) {
                                            // Choice 1 opens the Play Store and flags the return
                                            // for onResume; choice 2 continues without updating.
                                            if (which == 1) {
                                                isFromPlaystoreUpgrade=true;
                                                Utility.openPlayStore(SplashActivity.this);
                                            } else if (which == 2) {
                                                procced();
                                            }
                                        }
                                    }, R.string.ok, R.string.remind_later);
                        } else {
                            procced();
                        }
                    } else {
                        procced();
                    }
                }
            }
        });
        task.execute(BuildConfig.BASE_URL + "PointOfService/export-android-app-version-code", String
                .valueOf(REQ_APP_VERSION), false);
    }

    private void procced() {
        long lEndtime = new Date().getTime();
        System.out.println("lEndtime : " + lEndtime);
        // Calculate Difference in Milliseconds
        long difference = lEndtime - lStartTime;
        // Display Milliseconds
        System.out.println("Elapsed milliseconds: " + difference);

        // Example: if the version check came back after 300 ms, the timer waits the remaining 900
        // ms. At 1200 ms or more, the main screen opens at once.
        if (difference < SPLASH_TIMEOUT) {
            Timer splashTread = new Timer();

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so starting the activity is
                    // posted back to the UI thread.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity();
                        }
                    });
                }
            };

            splashTread.schedule(task, SPLASH_TIMEOUT - difference);
        } else {
            startActivity();
        }
    }

    private void startActivity() {
        // Start home activity
        startActivity(new Intent(SplashActivity.this, MainFragmentActivity.class));
        // close splash activity
        finish();
    }

    /**
     * The empty override never calls the default handler, so pressing back does not close the
     * splash screen.
     */
    @Override
    public void onBackPressed() {

    }
}
