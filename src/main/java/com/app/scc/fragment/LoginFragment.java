/*
 * Runs the login screen: it checks the typed email and password against the local database when
 * offline, or sends them to the server when online, first syncing pending local records if any.
 * After a successful server login the user picks a company, a company sync runs, and the app moves
 * to the appointments screen. Shared preference flags carry state between these steps:
 * "pref_is_logged_in" is cleared in onAttach and on every failure, and set only in startNext.
 * Online control flows onClick → checkSync → handler → callLogin → onTaskComplete →
 * openCompanyChoiceDialog → startSync → startNext. A settings menu clears local data, explains how
 * to resync, and toggles file logging, with a storage permission request on API 23 and above.
 */
package com.app.scc.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.interfaces.CallBack;
import com.app.scc.interfaces.KeyInterface;
import com.app.scc.jsonparser.ParserLogin;
import com.app.scc.model.ClsCompany;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.service.SyncService;
import com.app.scc.sync.SyncAtLogin;
import com.app.scc.ui.permission.OnRequestPermission;
import com.app.scc.ui.permission.RequestPermission;
import com.app.scc.utility.MyFragmentPauseHandler;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every control in init and as the OnRequestPermission target
 * handed to RequestPermission.
 */
public class LoginFragment extends Fragment implements KeyInterface, View.OnClickListener, OnRequestPermission {

    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Passed to RequestPermission and matched in both permission callbacks, so results for any
     * other request code are ignored.
     */
    private static final int EXTERNAL_STORAGE_REQUEST_PERMISSION = 110;
    /**
     * Used twice: as the network request code (sent as the string "1") that selects parsing and
     * handling, and as the message sent to handler after a background sync.
     */
    private static final int REQ_LOGIN = 1;

    /**
     * Holds only the sync task started by checkSync, so onDetach can cancel it.
     */
    private AsyncTask asyncTask;
    private EditText edtEmail, edtPassword;
    private Button btnLogin;
    private TextView txtForgotPswd;
    private CheckBox chkRemember;
    private AlertDialog dialog;
    private FloatingActionMenu btnSetting;
    /**
     * Index of the highlighted company in the choice dialog; reset on each open, moved by radio
     * clicks and read only when OK is pressed.
     */
    private int selected;

    /**
     * Receives fragment-switch messages whose obj is the target fragment's simple class name; it
     * is paused and resumed with this fragment's lifecycle.
     */
    private MyFragmentPauseHandler fragPausehandler = new MyFragmentPauseHandler();

    /**
     * Zero until the logo has been measured once; after that it is reused on configuration changes
     * and handed to ForgotFragment.
     */
    private int logoWidth = 0;
    /**
     * Stays null until logging is first enabled on API 23 or above, which is why
     * onRequestPermissionsResult checks it before forwarding.
     */
    private RequestPermission requestPermission = null;
    private FloatingActionButton btnLogEnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_login, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Reached only when logging is off. Below API 23 storage permission is granted at install, so
     * logging is switched on at once; otherwise the switch waits for onPermissionGrantedClick.
     */
    public void getExternalStoragePermissionForLogFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestPermission = new RequestPermission(getActivity(), this, permissionsList, EXTERNAL_STORAGE_REQUEST_PERMISSION);
            requestPermission.requestPermission();
        } else {
            setLogEnableDisable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermission != null)
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGrantedClick(int requestCode) {

        // Because this request is made only while logging is off, the toggle here turns logging
        // on.
        if (requestCode == EXTERNAL_STORAGE_REQUEST_PERMISSION) {
            setLogEnableDisable();
        }
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {

        if (requestCode == EXTERNAL_STORAGE_REQUEST_PERMISSION) {
            Utility.log("TAG", "External Storage Permission Denied By User");
        }
    }

    /**
     * Must run after the view exists: it binds controls, restores remembered credentials, sizes
     * the input area and labels the log button.
     */
    private void init(View view) {
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        txtForgotPswd = (TextView) view.findViewById(R.id.txtForgotPswd);

        chkRemember = (CheckBox) view.findViewById(R.id.chkRemember);

        btnLogin.setOnClickListener(this);
        txtForgotPswd.setOnClickListener(this);
        chkRemember.setOnClickListener(this);

        setUserInputViewWidth(view);

        // The stored email and password are written by saveEmailPasswordInPreferance at login
        // time, and only while this flag is set.
        if (PreferenceData.getBoolean("pref_is_remember")) {
            chkRemember.setChecked(true);
            edtEmail.setText(Utility.filter(PreferenceData.getString("pref_email")));
            edtPassword.setText(Utility.filter(PreferenceData.getString("pref_pswd")));
        } else {
            chkRemember.setChecked(false);
        }

        btnSetting = (FloatingActionMenu) view.findViewById(R.id.btnSetting);
        btnSetting.setClosedOnTouchOutside(true);

        View btnClearData = view.findViewById(R.id.btnClearData);
        View btnReSync = view.findViewById(R.id.btnReSync);
        btnClearData.setOnClickListener(this);
        btnReSync.setOnClickListener(this);

        btnLogEnable = (FloatingActionButton) view.findViewById(R.id.btnLogEnable);
        btnLogEnable.setOnClickListener(this);

        // The label names the action a click will take, so it shows "disable" while logging is on.
        setLogButtonText();
    }

    private void setLogButtonText() {
        if (PreferenceData.getBoolean("pref_is_log_enable")) {
            btnLogEnable.setLabelText(getString(R.string.disable_log));
        } else {
            btnLogEnable.setLabelText(getString(R.string.enable_log));
        }
    }

    /**
     * On the first call logoWidth is 0, so it waits for the logo's first pre-draw, records its
     * measured width and gives that width to both the logo and the input container. Later calls
     * apply the stored width at once. Example: a logo measured at 600 px makes both views 600 px
     * wide with wrap_content height.
     */
    private void setUserInputViewWidth(View view) {
        final ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        final RelativeLayout realtiveUserInputView = (RelativeLayout) view.findViewById(R.id.realtiveUserInputView);
        if (logoWidth <= 0) {
            // Measure the logo once and size the input area to match it
            imgLogo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    // Removed before changing layout params so the resulting relayout does not run
                    // this listener again.
                    imgLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                    logoWidth = imgLogo.getMeasuredWidth();
                    imgLogo.setLayoutParams(new LinearLayout.LayoutParams(logoWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    realtiveUserInputView.setLayoutParams(new LinearLayout.LayoutParams(logoWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        } else {
            imgLogo.setLayoutParams(new LinearLayout.LayoutParams(logoWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
            realtiveUserInputView.setLayoutParams(new LinearLayout.LayoutParams(logoWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each attach resets the flag, so reaching this screen counts as logged out until
        // startNext runs again.
        PreferenceData.storeValue("pref_is_logged_in", false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel(true) may interrupt syncAll; a cancelled AsyncTask skips onPostExecute, so no
        // REQ_LOGIN message is posted to handler after detach.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnLogin:
                // validate has already shown a toast naming the empty field.
                if (!validate())
                    return;
                // Runs before either path, so remembered credentials are updated even if the login
                // then fails.
                saveEmailPasswordInPreferance();
                if (Utility.checkInternetConnection(getActivity())) {
                    checkSync();
                } else {
                    // Offline: check the credentials against the local database
                    String email = edtEmail.getText().toString().trim();
                    String password = edtPassword.getText().toString();
                    // checkUserExists receives the MD5 digest of the typed password, not the typed
                    // text.
                    String md5Password = Utility.md5(password);

                    boolean exists = QueryDatabase.getInstance().checkUserExists(email, md5Password);
                    if (exists) {
                        MainFragmentActivity.toast(getActivity(), "Successfully logged in");
                        // Skips the company dialog and sync, so the company stored from a previous
                        // login stays in effect.
                        startNext();
                    } else {
                        MainFragmentActivity.toast(getActivity(), "User does not exist");
                        PreferenceData.storeValue("pref_is_logged_in", false);
                    }
                }
                break;

            case R.id.txtForgotPswd:
                ForgotFragment fragment = new ForgotFragment();
                // Gives the next screen the measured logo width so its form lines up with this
                // one.
                fragment.setLogoWidth(logoWidth);
                ((MainFragmentActivity) getActivity()).switchFragment(fragment, ForgotFragment.class.getSimpleName(), true);
                break;

            case R.id.chkRemember:
                // Stores only the flag; the credentials themselves are written at the next login.
                PreferenceData.storeValue("pref_is_remember", ((CheckBox) v).isChecked());
                break;

            case R.id.btnClearData:
                // Deletes local data and preferences, then starts a fresh MainFragmentActivity;
                // finishAffinity closes the existing activities so only the new instance remains.
                QueryDatabase.getInstance().onDelete();
                PreferenceData.clearPref();
                btnSetting.close(false);
                MainFragmentActivity.toast(getActivity(), getString(R.string.msg_success_clear_all_app_data_and_cache));

                Intent intent = new Intent(getActivity(), MainFragmentActivity.class);
                startActivity(intent);
                getActivity().finishAffinity();
                break;

            case R.id.btnReSync:
                // Shows a message only; the full resync happens on the next login, when startSync
                // deletes all records before syncing.
                btnSetting.close(true);
                MainFragmentActivity.toast(getActivity(), "Please log in again to perform new full resync");
                break;

            case R.id.btnLogEnable:
                btnSetting.close(false);
                // Turning logging off needs no permission, but turning it on goes through the
                // storage permission request first.
                if (PreferenceData.getBoolean("pref_is_log_enable")) {
                    setLogEnableDisable();
                } else {
                    getExternalStoragePermissionForLogFile();
                }
                break;
        }
    }

    /**
     * Flips "pref_is_log_enable", confirms the change with a toast and refreshes the button label
     * to match the new state.
     */
    private void setLogEnableDisable() {
        if (!PreferenceData.getBoolean("pref_is_log_enable")) {
            PreferenceData.storeValue("pref_is_log_enable", true);
            Utility.toast(getActivity(), getString(R.string.log_enabled_successfully));
        } else {
            PreferenceData.storeValue("pref_is_log_enable", false);
            Utility.toast(getActivity(), getString(R.string.log_disabled_successfully));
        }
        setLogButtonText();
    }

    private void saveEmailPasswordInPreferance() {
        // The email is stored trimmed, like the value sent at login; the password is stored
        // exactly as typed.
        if (PreferenceData.getBoolean("pref_is_remember")) {
            PreferenceData.storeValue("pref_email", edtEmail.getText().toString().trim());
            PreferenceData.storeValue("pref_pswd", edtPassword.getText().toString());
        }
    }

    /**
     * Deletes every top-level cache entry except one named "lib", then removes the "scc.db"
     * database and clears preferences.
     */
    public void clearApplicationData() {
        File cacheDirectory = getActivity().getCacheDir();
        if (cacheDirectory.exists()) {
            String fileNames[] = cacheDirectory.list();
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    deleteDir(new File(cacheDirectory, fileName));
                    Log.e("TAG", "File /data/data/APP_PACKAGE/" + fileName + " DELETED ");
                }
            }
        }

        getActivity().deleteDatabase("scc.db");
        PreferenceData.clearPref();
    }

    /**
     * Deletes depth-first: each child of a directory goes first, then the directory itself. It
     * stops and returns false at the first child that cannot be deleted, leaving the rest.
     * Example: dir "a" holding file "b" deletes "b", then "a".
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Checks only that each field is non-empty, with the raw untrimmed text.
     */
    private boolean validate() {
        if (edtEmail.getText().toString().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter email address");
            return false;
        }
        if (edtPassword.getText().toString().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter your password");
            return false;
        }
        return true;
    }

    private void checkSync() {
        // When checkForSync reports pending work, syncAll runs in the background before login;
        // otherwise login is called directly.
        boolean isSync = QueryDatabase.getInstance().checkForSync();
        if (isSync) {
            asyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the UI thread, so the blocking progress dialog is up
                    // before syncAll starts.
                    ProgressDialogUtility.show(getActivity(), "Syncing records, please wait...", false);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    SyncService.syncAll(getActivity());
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    ProgressDialogUtility.dismiss();
                    // Hands off to handler, which checks again whether the sync left anything
                    // pending before logging in.
                    handler.sendEmptyMessage(REQ_LOGIN);
                }
            }.execute();
        } else {
            callLogin();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment. A sync that still reports
     * pending work shows an alert: button value 1 logs in anyway, and any other value calls
     * checkSync again. This can repeat until the sync clears or the user chooses to continue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            boolean isSync = QueryDatabase.getInstance().checkForSync();
            if (isSync) {
                ProgressDialogUtility.showAlertWithClickEvent(getActivity(), R.string.sync, R.string.sync_problem, false
                        , true, new ProgressDialogUtility.OnDialogButtonClick() {

                            @Override
                            public void onDialogButtonClick(int buttonThatClicked) {
                                if (buttonThatClicked == 1) {
                                    callLogin();
                                } else {
                                    checkSync();
                                }
                            }
                        }, R.string.ok, R.string.retry);
            } else {
                callLogin();
            }
        }
    };

    /**
     * Shows a toast with the given string resource.
     */
    private void setReSyncSuccessfulToast(int messageId) {
        MainFragmentActivity.toast(getActivity(), getActivity().getString(messageId));
    }

    /**
     * Sends the credentials to the server's login endpoint as a non-multipart request.
     */
    private void callLogin() {
        NetworkTask mNetworkTask = new NetworkTask(getActivity());
        mNetworkTask.setIsMultipart(false);
        mNetworkTask.setmCallback(new AsyncTaskCompleteListener() {

            @Override
            public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
                // doBackGround parses the body with ParserLogin only when the request succeeded,
                // returned a body and carries REQ_LOGIN; otherwise the response passes through
                // unchanged.
                if (response.isSuccess()) {
                    if (response.getResult_String() != null) {
                        if (response.getRequestCode() == REQ_LOGIN) {
                            response = new ParserLogin(response).parse();
                        }
                    }
                }
                return response;
            }

            @Override
            public void onTaskComplete(ClsNetworkResponse response) {

                // Responses with another request code are ignored, and their progress dialog is
                // left for the caller.
                if (response.getRequestCode() == REQ_LOGIN) {
                    ProgressDialogUtility.dismiss();
                    if (response.isSuccess()) {

                        MainFragmentActivity.toast(getActivity(), response.getDispMessage());

                        // A password-change flag from the server sends the user to
                        // ChangePasswordFragment and skips company selection. Like startNext, the
                        // switch is queued through fragPausehandler rather than made directly.
                        if (response.isPasswordChanged()) {
                            Message msg = new Message();
                            msg.obj = ChangePasswordFragment.class.getSimpleName();
                            fragPausehandler.sendMessage(msg);
                        } else {
                            openCompanyChoiceDialog();
                        }
                    } else {
                        MainFragmentActivity.toast(getActivity(), response.getDispMessage());
                        // On failure the server's message is shown and the session stays logged
                        // out.
                        PreferenceData.storeValue("pref_is_logged_in", false);
                    }
                }
            }
        });

        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();

        // Only the email is logged; the password is not.
        Utility.log("Email : " + email);

        mNetworkTask.setListParams(new NetworkParam().getLoginParam(email
                , password));
        mNetworkTask.execute(BuildConfig.BASE_URL + "Account/Login", String.valueOf(REQ_LOGIN), true);
    }

    /**
     * Lists companies from the local database and preselects the one whose id matches the saved
     * company id, ignoring case, or index 0 if none matches. Example: companies with ids "10" and
     * "20" and a saved id "20" give selected = 1.
     */
    private void openCompanyChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Select company");
        CharSequence[] items;

        String selectedCompanyId = PreferenceData.getCompanyId();
        selected = 0;

        final ArrayList<ClsCompany> list = QueryDatabase.getInstance().getCompanyData();
        items = new CharSequence[list.size()];

        int index = 0;
        for (ClsCompany company : list) {
            items[index] = company.getCompanyName();
            if (company.getCompanyId().equalsIgnoreCase(selectedCompanyId)) {
                selected = index;
            }
            index++;
        }

        builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Records only the highlighted choice; nothing is saved until OK is pressed.
                selected = item;
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                ClsCompany company = list.get(selected);
                // The choice is saved before startSync, which reads the company id back from
                // preferences.
                PreferenceData.setCompanyId(company.getCompanyId());
                PreferenceData.setCompanyName(company.getCompanyName());

                Utility.log(TAG, "Selected company id:" + company.getCompanyId());

                startSync(false);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog = builder.create();

        // An exception from show is printed and swallowed, leaving the user on this screen with no
        // dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all local records, then asks SyncAtLogin to load data for the stored user and
     * company. Its callback reports a status string: a failure clears the logged-in flag,
     * completion records the time and moves on, and any other status is ignored. The only caller
     * passes false, so completion always goes on to startNext.
     */
    private void startSync(final boolean isFromReSync) {
        SyncAtLogin syncAtLogin = new SyncAtLogin(getActivity());
        syncAtLogin.setCallBack(new CallBack() {
            @Override
            public void onCall(Object obj) {
                String syncStatus = (String) obj;
                // The status is filtered before comparison and compared ignoring case.
                syncStatus = Utility.filter(syncStatus);
                // "2": failed, "1": completed
                if (syncStatus.equalsIgnoreCase("2")) {
                    PreferenceData.storeValue("pref_is_logged_in", false);
                } else if (syncStatus.equalsIgnoreCase("1")) {
                    // Records the completion time in epoch milliseconds.
                    PreferenceData.storeValue("pref_time", System.currentTimeMillis());
                    if (!isFromReSync) {
                        startNext();
                    }
                }
            }
        });
        // Must come before callChangeCompany so the sync fills an empty database with the new
        // company's data.
        QueryDatabase.getInstance().deleteAllRecords();
        syncAtLogin.callChangeCompany(PreferenceData.getUserId(), PreferenceData.getCompanyId());
    }

    /**
     * Refreshes the activity's profile image and mail count, marks the session logged in, then
     * queues the switch to ManageAppointmentFragment by its simple class name.
     */
    private void startNext() {
        ((MainFragmentActivity) getActivity()).updateProfileImage();
        ((MainFragmentActivity) getActivity()).setMailCountInTextView();
        PreferenceData.storeValue("pref_is_logged_in", true);

        Message msg = new Message();
        msg.obj = ManageAppointmentFragment.class.getSimpleName();
        fragPausehandler.sendMessage(msg);
    }

    @Override
    public void onPause() {
        // Pauses the handler here; onResume resumes it with the current activity.
        super.onPause();
        if (fragPausehandler != null)
            fragPausehandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragPausehandler != null) {
            // The activity is set again on every resume, so queued switches use the activity this
            // fragment is attached to now.
            fragPausehandler.setActivity(getActivity());
            fragPausehandler.resume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored logo width after a rotation. If the logo was never measured,
        // logoWidth is still 0 and a new pre-draw listener is added.
        setUserInputViewWidth(getView());
    }
}
