/*
 * Sends one POST request and returns its outcome in a ClsNetworkResponse that also carries the
 * URL, the numeric request code, the parameters, the files and a Token header. Setters configure
 * the task before it runs. execute then shows the progress dialog if asked and runs
 * callWithParameter on a shared thread pool. The callback reworks the response there and receives
 * it on the main looper. On the JSON path any exception marks the response unsuccessful with a
 * generic message.
 */
package com.app.scc.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One POST (JSON, or multipart when set) through NetworkConnectionClient with the login token in
 * header "Token". execute runs it and doBackGround on a worker thread, then onTaskComplete on the
 * main thread; callWithParameter runs it in the caller's thread.
 */
public class NetworkTask {
    /**
     * Shared by every task: a cached pool reuses idle threads and starts new ones as needed, so
     * concurrent requests do not wait in a queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context context;
    private boolean isMultipart;
    private AsyncTaskCompleteListener mCallback;
    /**
     * Both lists start empty, so a task given no parameters or files still passes lists into the
     * response unless a setter replaces them.
     */
    private ArrayList<ClsKeyValue> listParams = new ArrayList<>();
    private ArrayList<ClsKeyValue> listFiles = new ArrayList<>();

    public NetworkTask(Context context) {
        this.context = context;
    }

    public void setIsMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
    }

    public void setmCallback(AsyncTaskCompleteListener mCallback) {
        this.mCallback = mCallback;
    }

    public void setListParams(ArrayList<ClsKeyValue> listParams) {
        this.listParams = listParams;
    }

    public void setListFiles(ArrayList<ClsKeyValue> listFiles) {
        this.listFiles = listFiles;
    }

    public void execute(final String url, final String requestCode, boolean showProgress) {
        if (showProgress) {
            ProgressDialogUtility.show(context, null, false);
        }
        // Although it is created on the calling thread, it is bound to the main looper, so
        // onTaskComplete runs on the UI thread whichever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ClsNetworkResponse response = callWithParameter(url, requestCode);
                if (mCallback != null) {
                    // This runs on the worker thread, so heavy parsing belongs here; whatever it
                    // returns, not the raw response, is what reaches onTaskComplete.
                    response = mCallback.doBackGround(response);
                }
                final ClsNetworkResponse result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onTaskComplete(result);
                        }
                    }
                });
            }
        });
    }

    public ClsNetworkResponse callWithParameter(String url, String requestCode) {
        ClsNetworkResponse response = new ClsNetworkResponse();
        response.setUrl(url);
        response.setRequestCode(Utility.getInt(requestCode));
        response.setListParams(listParams);
        response.setListFiles(listFiles);
        ArrayList<ClsKeyValue> headers = new ArrayList<>();
        // The token is read when the request is sent, so one stored after the task was built is
        // still used; with none stored, PreferenceData gives the empty string.
        headers.add(new ClsKeyValue("Token", PreferenceData.getToken()));
        response.setListHeaders(headers);

        NetworkConnectionClient client = new NetworkConnectionClient(response);
        if (isMultipart) {
            client.executeHttpMime();
        } else {
            try {
                client.execute(NetworkConnectionClient.POST);
            } catch (Exception e) {
                Utility.log("NetworkTask", "execute: " + e);
                response.setSuccess(false);
                response.setDispMessage("Something went wrong, please try again later");
            }
        }
        return response;
    }
}
