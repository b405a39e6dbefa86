package com.app.scc.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.broadcastreceiver.ServiceNotifyReceiver;
import com.app.scc.database.DBAdapter;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsEmail;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.sync.SyncAtLogin;
import com.app.scc.utility.Utility;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the functionality for send messages to server in background
 *
 */
public class SyncService extends Service implements DatabaseTables {
    /**
     * Tag passed to Utility.log by most log calls in this class, so the service's output can be
     * filtered under one name.
     */
    private static final String TAG = "SyncService";
    /**
     * Created and registered in onCreate and unregistered in onDestroy; how the action is handled
     * is up to ServiceNotifyReceiver.
     */
    private ServiceNotifyReceiver serviceNotifyReceiver;
    /**
     * Static flag the polling thread reads before every sleep; nothing in this class assigns it,
     * so it stays false unless code elsewhere in the app sets it.
     */
    public static boolean isActivityRunning;
    /**
     * Static flag marking that syncAll is in progress: syncAll sets it on entry and clears it on
     * exit, and onDestroy clears it too. While it is true the polling thread posts no new
     * full-sync request, so ticks that fall during a long sync do not stack extra full syncs onto
     * the queue.
     */
    public static boolean syncing = false;

    /**
     * Single-thread executor that runs every queued MsgDetails in submission order, so two sync
     * steps never run at once and a step re-queued from inside another runs only after the current
     * task ends. It is static so the static addToQueue can reach it, and onCreate replaces it with
     * a fresh pool each time the service is created.
     */
    private static ExecutorService executorService;
    /**
     * Set to the service itself in onCreate, where it is used to reach the application context for
     * database and preference setup.
     */
    private Context context;
    /**
     * Current polling thread, or null when none runs; startSyncThread and stopSyncThread keep at
     * most one alive per service instance.
     */
    private SyncThread syncThread;
    private Handler handler;

    public static final String KEY_MSG = "message";

    /**
     * Type that makes handleMessageDetailsBackground run syncAll, and with it every step below in
     * a fixed order; it is the only type the polling thread posts.
     */
    public static final String MSG_UPDATE_ALL = "update_all";
    /**
     * Each type string selects one branch in handleMessageDetailsBackground and the matching
     * branch in parsingData. Both compare with equalsIgnoreCase, so the values must stay distinct
     * even when case is ignored.
     */
    public static final String MSG_TYPE_APPOINTMENT_CONFIRM_STATUS = "appointment_confirm_statis";
    public static final String MSG_TYPE_APPOINTMENT_REPORT = "appointment_report";
    public static final String MSG_TYPE_ADD_UPDATE_EQUIPMENT = "add_update_equipment";
    public static final String MSG_TYPE_ADD_UPDATE_CALL_PAD = "update_callpad_equipment";
    public static final String MSG_TYPE_PART_ORDER_QUEUE = "part_order_queue";
    public static final String MSG_TYPE_JOB_PART = "job_part";
    public static final String MSG_TYPE_RECEIVE_PAYMENT = "receive_payment";
    public static final String MSG_TYPE_ADD_DOCUMENT = "add_doc";
    public static final String MSG_TYPE_ADD_STICKY_NOTE = "add_sticky_note";
    public static final String MSG_TYPE_JOB_INVOICE = "job_invoice";
    public static final String MSG_TYPE_INVOICE_PART = "invoice_part";
    public static final String MSG_TYPE_INVOICE_SERVICE_PERFORMED = "invoice_service_perf";
    public static final String MSG_TYPE_INVOICE_EQUIP = "invoice_equip";
    public static final String MSG_TYPE_INVOICE_EMAIL = "invoice_email";


    Collection<Future<?>> futures = new LinkedList<Future<?>>();

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * service, which for a service is the main thread. The polling thread sends its requests here
     * and this handler passes them on to the executor, so every queue request from the loop enters
     * the executor from the main thread.
     */
    private Handler handlerMessage = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // arg1 == 1 marks a queue request whose obj holds the message type string; a message
            // with any other arg1 is received and ignored.
            if (msg.arg1 == 1) {// Broad-cast message
                addToQueue(buildMessage(msg.obj.toString()), SyncService.this);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Creates the database adapter from the application context only when none exists yet, so
        // a later creation of the service reuses the adapter already in place instead of building
        // a second one.
        if (DBAdapter.getDBAdapter() == null) {
            DBAdapter.getInstance(context.getApplicationContext());
        }

        PreferenceData.init(context.getApplicationContext());
        handler = new Handler();
        // A new one-thread pool on every onCreate; the previous pool was shut down in onDestroy,
        // so from here on all submissions go to this one.
        executorService = Executors.newFixedThreadPool(1);
        registerReceiver();
    }

    private void registerReceiver() {
        serviceNotifyReceiver = new ServiceNotifyReceiver();
        // The receiver hears only broadcasts with exactly this action string, and only while the
        // service lives.
        registerReceiver(serviceNotifyReceiver, new IntentFilter("com.app.scc.NOTIFY_SERVICE"));
    }

    private void unRegisterReceiver() {
        // Skips the call when registration never ran; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (serviceNotifyReceiver != null)
            unregisterReceiver(serviceNotifyReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling thread is stopped first so it cannot post a new full-sync request during
        // teardown; the call blocks until that thread has exited.
        stopSyncThread();
        unRegisterReceiver();
        // shutdown lets tasks already queued run to the end but rejects new ones, so a step in
        // progress keeps going after the service is destroyed, and any re-queue it tries is
        // rejected and printed by addToQueue.
        shutdown();
        // Cleared here as well so the flag does not carry over into the next instance of the
        // service and hold back its polling thread.
        syncing = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request replaces the polling thread, so repeated starts leave a single loop,
        // and the new loop begins with an immediate check instead of waiting an interval.
        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // start intents are still pending.
        startSyncThread();
        return Service.START_NOT_STICKY;
    }

    public void onBroadcastReceived(Intent intent) {
        // A null intent returns at once; any other intent is only logged and changes no state.
        if (intent == null) {
            return;
        }
        Utility.log(TAG, "No effect....By-passing this broadcast call!");
    }

    @NonNull
    private static MsgDetails buildMessage(String msg) {
        MsgDetails msgDetails = new MsgDetails();
        msgDetails.setMessage(msg);
        msgDetails.setClsNetworkResponse(null);
        return msgDetails;
    }

    /**
     * Method for shutdown the executor service
     */
    public void shutdown() {
        // Skips the call when onCreate never created the executor.
        if (executorService != null)
            executorService.shutdown();
    }

    /**
     * Method for submitting the message to the background executor
     */
    private static void addToQueue(MsgDetails messageDetail, Context context) {
        // Wraps the message in a MessageRunnable for the single worker thread. Any exception from
        // submit is printed and the message is dropped, for example the RejectedExecutionException
        // thrown once the executor has been shut down.
        try {
            executorService.submit(new MessageRunnable(messageDetail, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSyncThread() {
        // Stopping the old thread first keeps one polling loop per service; stopSyncThread blocks
        // until that old thread's run has returned.
        stopSyncThread();
        syncThread = new SyncThread();
        syncThread.start();
    }

    private void stopSyncThread() {
        if (syncThread != null) {
            syncThread.stopThread();
            syncThread = null;
        }
    }

    /**
     * This thread class implements functionality for put message into queue for background sync
     */
    private class SyncThread extends Thread {
        /**
         * Loop flag read at the top of every pass in run; the constructor sets it true and only
         * stopThread sets it false.
         */
        boolean isRunning = false;

        public SyncThread() {
            isRunning = true;
        }

        /**
         * Clearing the flag alone would let the thread sleep out its whole interval; the interrupt
         * cuts that sleep short, and join then makes the caller wait until run returns. Callers
         * are onStartCommand and onDestroy on the main thread, which may wait for the rest of the
         * current pass up to its sleep.
         */
        public void stopThread() {
            isRunning = false;
            interrupt();
            try {
                this.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Each pass posts a full-sync request only when no login sync and no syncAll is running
         * and the device reports a connection, then sleeps for
         * MainFragmentActivity.BG_SYNC_INTERVAL milliseconds. A pass made offline posts nothing,
         * so the next chance comes one interval later.
         */
        public void run() {
            super.run();

            while (isRunning) {

                Utility.log(TAG, "Thread wakes up!!!!!!!!!!");
                boolean isInternetAvailable = Utility.checkInternetConnection(SyncService.this);
                if (!SyncAtLogin.isSyncRunning && !SyncService.syncing) {
                    if (isInternetAvailable) {
                        // The request goes through handlerMessage rather than straight to the
                        // executor; arg1 = 1 is the marker that handler checks before queueing.
                        Message message = new Message();
                        message.arg1 = 1;
                        message.obj = MSG_UPDATE_ALL;
                        handlerMessage.sendMessage(message);
                    }
                }

                // An interrupt from stopThread lands in the catch below, after which the loop
                // re-reads isRunning and exits; an interrupt from anywhere else only starts the
                // next pass early.
                try {
                    if (SyncService.isActivityRunning)
                        Thread.sleep(MainFragmentActivity.BG_SYNC_INTERVAL);
                    else
                        Thread.sleep(MainFragmentActivity.BG_SYNC_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This class has runnable methods for logging whether a sent message succeeded
     */
    private class MessageResponseRunnable implements Runnable {

        private final MsgDetails msgDetails;

        public MessageResponseRunnable(MsgDetails msgDetails) {
            this.msgDetails = msgDetails;
        }

        /**
         * Logs the outcome of a sent message: only non-null details holding a response with
         * request code 1 are logged, and every other case does nothing.
         */
        public void run() {

            if (msgDetails != null && msgDetails.clsNetworkResponse != null) {

                if (msgDetails.clsNetworkResponse.getRequestCode() == 1) {
                    if (msgDetails.clsNetworkResponse.isSuccess()) {
                        Utility.log(TAG, "Message sent");
                    } else {
                        Utility.log(TAG, "Message sent failed");
                    }
                }
            }
        }
    }

    /**
     * This class implements functionality for send data to server in background task
     */
    private static class MessageRunnable implements Runnable {

        /**
         * A static nested class, so it holds no hidden reference to the service; its only context
         * is the ctx handed in, which is the service itself when queued from this class.
         */
        private MsgDetails msgDetails;
        private Context ctx;

        public MessageRunnable(MsgDetails msgDetails, Context context) {
            this.msgDetails = msgDetails;
            this.ctx = context;
        }

        /**
         * Runs on the executor's single thread, so the network calls and database writes of a step
         * happen off the main thread; a null details object is skipped.
         */
        public void run() {
            if (msgDetails != null) {
                msgDetails = handleMessageDetailsBackground(msgDetails, ctx);
            }
        }
    }

    /*
    * Class for hold (Request , Response ) message
    * */
    public static class MsgDetails {

        /**
         * Type string that picks the branch in both handleMessageDetailsBackground and
         * parsingData.
         */
        private String message;
        /**
         * Response of the most recent request in a step; in the row loops each row's request
         * overwrites it before parsingData reads it.
         */
        public ClsNetworkResponse clsNetworkResponse = null;
        /**
         * Per-request payload for parsingData: the row's sync_date_millis string in the row loops,
         * the whole list of pending rows for appointment confirm status, and the email's sync
         * millis for invoice emails. parsingData sets it back to null once it has handled a
         * response.
         */
        private Object object;

        public MsgDetails() {

        }

        public MsgDetails(String msg) {
            this.message = msg;
        }

        public ClsNetworkResponse getClsNetworkResponse() {
            return clsNetworkResponse;
        }

        public void setClsNetworkResponse(ClsNetworkResponse clsNetworkResponse) {
            this.clsNetworkResponse = clsNetworkResponse;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    /**
     * Runs every sync step in order on the calling thread, which through MSG_UPDATE_ALL is the
     * executor thread, calling each step directly rather than through the queue. Nothing runs
     * unless QueryDatabase.checkForSync returns true. Customer equipment goes before call-pad
     * equipment, and the job invoice step goes before invoice equipment, parts, services performed
     * and emails, so each later step reads the ids that the earlier ones stored.
     */
    public static void syncAll(Context ctx) {
        syncing = true;
        if (QueryDatabase.getInstance().checkForSync()) {
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_APPOINTMENT_CONFIRM_STATUS), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_APPOINTMENT_REPORT), ctx);

            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_ADD_UPDATE_EQUIPMENT), ctx);
            // Call-pad rows wait while customer equipment is still pending after the equipment
            // step, for example when an equipment request failed; the next full sync tries them
            // again.
            if (!QueryDatabase.getInstance().syncCheckCustomerEquipments())
                handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_ADD_UPDATE_CALL_PAD), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_PART_ORDER_QUEUE), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_JOB_PART), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_RECEIVE_PAYMENT), ctx);

            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_ADD_DOCUMENT), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_ADD_STICKY_NOTE), ctx);

            Utility.log(TAG, "MSG_TYPE_ADD_STICKY_NOTE" + "1");
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_JOB_INVOICE), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_INVOICE_EQUIP), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_INVOICE_PART), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_INVOICE_SERVICE_PERFORMED), ctx);
            handleMessageDetailsBackground(new MsgDetails(MSG_TYPE_INVOICE_EMAIL), ctx);
        }

        syncing = false;
    }

    /**
     * Sends the pending local records of the given message type to the server and stores the results
     */
    private static MsgDetails handleMessageDetailsBackground(MsgDetails msgDetails, Context ctx) {

        // Dispatches on the type with equalsIgnoreCase; a type that matches no branch falls
        // through, makes no request and is returned unchanged.
        if (msgDetails.getMessage().equalsIgnoreCase(MSG_UPDATE_ALL)) {
            syncAll(ctx);
        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_APPOINTMENT_CONFIRM_STATUS)) {
            Utility.log(TAG, "Add update MSG_TYPE_APPOINTMENT_CONFIRM_STATUS");
            // Appointment confirm status is the one batched step: all pending rows go out in a
            // single request. An empty list returns at once without a request, and the list is
            // kept in the details so parsingData can mark each row after a success.
            ArrayList<ContentValues> pendingRows = QueryDatabase.getInstance().syncJobAppointmentStatusAndConfirm();
            if (pendingRows != null && pendingRows.size() == 0)
                return msgDetails;

            msgDetails.setObject(pendingRows);

            NetworkTask apptConfirmTask = new NetworkTask(ctx);
            // Each endpoint is BuildConfig.BASE_URL followed by a fixed path with no leading
            // separator, so BASE_URL must end with the separator these paths expect.
            String URL = BuildConfig.BASE_URL + "PointOfService/import-technician-schedule-appointment-data";
            ArrayList<ClsKeyValue> list = NetworkParam.getSyncAppointmentConfirmParam(pendingRows);
            apptConfirmTask.setListParams(list);
            ClsNetworkResponse response = apptConfirmTask.callWithParameter(URL, "1");
            msgDetails.setClsNetworkResponse(response);
            // parsingData runs synchronously on this thread, so the database already reflects this
            // batch before the next step reads its own rows.
            parsingData(msgDetails);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_APPOINTMENT_REPORT)) {
            Utility.log(TAG, "Add update MSG_TYPE_APPOINTMENT_REPORT");
            // The last processed _id, starting at -1, is handed back to the query, which decides
            // from it which row comes next. If the query yields row 4 and then row 7, the calls
            // pass -1, 4 and 7, and the null from the third call ends the loop.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncJobAppointmentReport(_id);
                // ContentValues.getAsInteger gives null when the column is absent or its value
                // cannot be read as an integer; in either case the loop stops.
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");


                    NetworkTask apptReportTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-job-appointment-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncAppointmentReport(values);
                    apptReportTask.setListParams(list);
                    // A failed request still reaches parsingData, which changes nothing when
                    // isSuccess is false; the loop then moves on to the next row, so one failure
                    // does not end the step.
                    ClsNetworkResponse response = apptReportTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_UPDATE_EQUIPMENT)) {
            // Same cursor loop as the appointment report step, but the request is multipart so an
            // attachment can travel with the row.
            int _id = -1;
            while (true) {
                Utility.log(TAG, "MSG_TYPE_ADD_UPDATE_EQUIPMENT");
                ContentValues values = QueryDatabase.getInstance().syncCustomerEquipmentAddUpdate(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask equipTask = new NetworkTask(ctx);
                    equipTask.setIsMultipart(true);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-customer-equipment-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncEquipmentAddParam(values);
                    equipTask.setListParams(list);
                    // Flags arrive as strings; after Utility.filter only "1", in any case, counts
                    // as set.
                    boolean isNew = (Utility.filter(values.getAsString("IsNew")).equalsIgnoreCase("1")) ? true : false;
                    boolean isRemoved = (Utility.filter(values.getAsString("IsRemoved")).equalsIgnoreCase("1")) ? true : false;
                    String fileName = Utility.filter(values.getAsString("AttachmentUrl"));
                    // A file is attached only for a row flagged new or removed with a non-empty
                    // AttachmentUrl. With IsNew "1" and a path to an existing file, one
                    // UploadedFile part is sent; with the file absent an empty file list is set,
                    // and with both flags unset no file list is set at all.
                    if ((isNew || isRemoved) && fileName.length() != 0) {
                        ArrayList<ClsKeyValue> listFiles = new ArrayList<ClsKeyValue>();
                        File file = new File(fileName);
                        if (file.exists()) {
                            listFiles.add(new ClsKeyValue("UploadedFile", file));
                        }

                        equipTask.setListFiles(listFiles);

                    }
                    ClsNetworkResponse response = equipTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_UPDATE_CALL_PAD)) {
            // Reached through the queue, this check decides the step: with customer equipment
            // still pending, the equipment step and then this one go back on the single-thread
            // queue, which runs them after the current task in that order, and this call returns
            // without sending.
            if (QueryDatabase.getInstance().syncCheckCustomerEquipments()) {
                addToQueue(buildMessage(MSG_TYPE_ADD_UPDATE_EQUIPMENT), ctx);
                addToQueue(buildMessage(MSG_TYPE_ADD_UPDATE_CALL_PAD), ctx);
                Utility.log(TAG, "Returning.... customer eqp is pending to sync, sync first.");
                return msgDetails;
            }
            Utility.log(TAG, "Add update MSG_TYPE_ADD_UPDATE_CALL_PAD");
            // Same cursor loop; call-pad rows are sent without multipart and without files.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncCallPadEquipmentAddUpdate(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask callTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-callpad-equipment-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncCallPadAddUpdate(values);
                    callTask.setListParams(list);
                    ClsNetworkResponse response = callTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_PART_ORDER_QUEUE)) {
            Utility.log(TAG, "Add update MSG_TYPE_PART_ORDER_QUEUE");
            // One request per pending part order row; depending on the server's answer,
            // parsingData deletes the row, moves it to the server id or only marks it synced.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncJobPartOrder(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask partOrderTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-part-orders-queue-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncPartOrderQueue(values);
                    partOrderTask.setListParams(list);
                    ClsNetworkResponse response = partOrderTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_JOB_PART)) {
            Utility.log(TAG, "Add update MSG_TYPE_JOB_PART");
            // One request per pending job part row, handled by the same cursor pattern as part
            // orders.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncJobPart(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask partTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-job-part-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncPart(values);
                    partTask.setListParams(list);
                    ClsNetworkResponse response = partTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_RECEIVE_PAYMENT)) {
            Utility.log(TAG, "Add update MSG_TYPE_RECEIVE_PAYMENT");
            // One request per pending received payment; parsingData later either deletes it, gives
            // it the server id, or sets its sync flag.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncReceivepayment(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask receivepayTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-received-payment-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncReceivedPayment(values);
                    receivepayTask.setListParams(list);
                    ClsNetworkResponse response = receivepayTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_DOCUMENT)) {
            Utility.log(TAG, "MSG_TYPE_ADD_DOCUMENT");
            // Documents are always sent multipart. The file comes from the path in the Document
            // column and is attached only when it exists, so a row whose file is gone is still
            // sent, with an empty file list.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncDocumentAdd(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask documentTask = new NetworkTask(ctx);
                    documentTask.setIsMultipart(true);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-document-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncDocumentParam(values);
                    documentTask.setListParams(list);
                    String fileUrl = Utility.filter(values.getAsString("Document"));
                    ArrayList<ClsKeyValue> filelist = new ArrayList<>();
                    File file = new File(fileUrl);
                    if (file.exists()) {
                        filelist.add(new ClsKeyValue("UploadedFile", file));
                    }


                    documentTask.setListFiles(filelist);


                    ClsNetworkResponse response = documentTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_STICKY_NOTE)) {
            Utility.log(TAG, "MSG_TYPE_ADD_STICKY_NOTE" + "2");
            // Sticky notes use the same cursor loop, one request per note and no attachments.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncStickyNoteAdd(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask noteTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-sticky-notes";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncStickyNoteParam(values);
                    noteTask.setListParams(list);
                    ClsNetworkResponse response = noteTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_JOB_INVOICE)) {
            Utility.log(TAG, "MSG_TYPE_JOB_INVOICE");
            // Invoices are sent multipart; the signature file named in the Signature column is
            // attached when it exists, otherwise the invoice goes with an empty file list.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncJobInvoice(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask jobinvoiceTask = new NetworkTask(ctx);
                    jobinvoiceTask.setIsMultipart(true);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-job-invoice-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncJobInvoice(values);
                    jobinvoiceTask.setListParams(list);
                    String signFile = Utility.filter(values.getAsString("Signature"));
                    ArrayList<ClsKeyValue> filelist = new ArrayList<>();
                    File file = new File(signFile);
                    if (file.exists()) {
                        filelist.add(new ClsKeyValue("UploadedFile", file));
                    }

                    jobinvoiceTask.setListFiles(filelist);
                    ClsNetworkResponse response = jobinvoiceTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_PART)) {
            Utility.log(TAG, "MSG_TYPE_INVOICE_PART");
            // One request per pending invoice part, sent without files.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncInvoicePart(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask invoicePartTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-invoice-part-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncInvoicePart(values);
                    invoicePartTask.setListParams(list);
                    ClsNetworkResponse response = invoicePartTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_EMAIL)) {
            Utility.log(TAG, "MSG_TYPE_INVOICE_EMAIL");
            // This loop has no cursor: it repeats until getInvoiceEmailRequest returns null, so it
            // advances only when parsingData deletes the email row after a successful send.
            while (true) {
                ClsEmail clsEmail = QueryDatabase.getInstance().getInvoiceEmailRequest();
                if (clsEmail != null) {
                    ArrayList<ClsKeyValue> emailParams = new ArrayList<>();
                    Utility.log("TAG", "Request : " + clsEmail.getRequest());
                    // The stored request is a JSON array, parsed with Gson and turned into
                    // key/value pairs by Utility.convertJsonArrayToArrayList; an empty request
                    // leaves the list empty and the email goes out with no parameters.
                    if (Utility.isNotEmpty(clsEmail.getRequest())) {

                        JsonParser jsonParser = new JsonParser();
                        JsonArray jsonArray = (JsonArray) jsonParser.parse(clsEmail.getRequest());
                        Utility.log("TAG", "JsonArry : " + jsonArray.toString());
                        emailParams = Utility.convertJsonArrayToArrayList(jsonArray);
                    }

                    // Only the first pair keyed InvoiceId is overwritten, with the id held on the
                    // email row, so the id sent is the one stored at send time rather than the one
                    // saved inside the JSON.
                    for (int index = 0; index < emailParams.size(); index++) {
                        ClsKeyValue clsKeyValue = emailParams.get(index);
                        if (clsKeyValue.getKey().equals("InvoiceId")) {
                            clsKeyValue.setValue(clsEmail.getInvoiceId());
                            emailParams.set(index, clsKeyValue);
                            break;
                        }
                    }

                    NetworkTask invoiceEmailTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/send-Invoice-to-technician";
                    invoiceEmailTask.setListParams(emailParams);
                    ClsNetworkResponse response = invoiceEmailTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    // Here the sync millis come from the email object, since this step reads no
                    // ContentValues row.
                    msgDetails.setObject(clsEmail.getSyncMillis());
                    parsingData(msgDetails);

                } else {
                    break;
                }

            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_SERVICE_PERFORMED)) {
            Utility.log(TAG, "MSG_TYPE_INVOICE_SERVICE_PERFORMED");
            // One request per pending service-performed row, sent without files.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncInvoiceServicePerf(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask servicePerformedTask = new NetworkTask(ctx);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-job-service-performed-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncInvoiceServicePerf(values);
                    servicePerformedTask.setListParams(list);
                    ClsNetworkResponse response = servicePerformedTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_EQUIP)) {
            Utility.log(TAG, "MSG_TYPE_INVOICE_EQUIP");
            // Same cursor loop as invoice parts, but multipart so equipment attachments can be
            // sent.
            int _id = -1;
            while (true) {
                ContentValues values = QueryDatabase.getInstance().syncInvoiceEquip(_id);
                if (values != null && values.getAsInteger("_id") != null) {
                    _id = values.getAsInteger("_id");

                    NetworkTask invoiceEquipTask = new NetworkTask(ctx);
                    invoiceEquipTask.setIsMultipart(true);
                    String URL = BuildConfig.BASE_URL + "PointOfService/import-invoice-equipment-data";
                    ArrayList<ClsKeyValue> list = NetworkParam.getSyncInvoiceEquip(values);
                    invoiceEquipTask.setListParams(list);
                    // A row marked deleted sends no file; for any other row the attachment rule is
                    // the same as in the customer equipment step.
                    String isDeleted = Utility.filter(values.getAsString("IsDeleted"));

                    if (!isDeleted.equalsIgnoreCase("1")) {
                        boolean isNew = (Utility.filter(values.getAsString("IsNew")).equalsIgnoreCase("1")) ? true : false;
                        boolean isRemoved = (Utility.filter(values.getAsString("IsRemoved")).equalsIgnoreCase("1")) ? true : false;
                        String fileUrl = Utility.filter(values.getAsString("AttachmentUrl"));
                        if ((isNew || isRemoved) && fileUrl.length() != 0) {
                            ArrayList<ClsKeyValue> filelist = new ArrayList<>();
                            File file = new File(fileUrl);
                            if (file.exists()) {
                                filelist.add(new ClsKeyValue("UploadedFile", file));
                            }
                            invoiceEquipTask.setListFiles(filelist);

                        }
                    }

                    ClsNetworkResponse response = invoiceEquipTask.callWithParameter(URL, "1");
                    msgDetails.setClsNetworkResponse(response);
                    msgDetails.setObject(values.getAsString("sync_date_millis"));
                    parsingData(msgDetails);
                } else {
                    break;
                }
            }

        }

        // Returns the same object it was given; after any request it carries the last response
        // and, once parsingData has handled that response, a null payload.
        return msgDetails;
    }

    /**
     * Applies a server response to the local database for the step named by the type. Most
     * branches share one pattern: a null response returns with nothing changed, isSuccess false
     * skips the database, and otherwise the body is parsed and only a true Status changes rows.
     * The entity's IsDeleted then removes the local row; a PrimaryKeyId.Value other than "0" swaps
     * the local id for the server id, and "0" only sets the sync flag with the row's millis.
     */
    private static void parsingData(MsgDetails msgDetails) {
        if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_APPOINTMENT_CONFIRM_STATUS)) {
            // A null response returns before the payload is cleared, so the list stays attached to
            // the details object.
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {

                ArrayList<ContentValues> arrayList = (ArrayList<ContentValues>) msgDetails.getObject();
                // Each row is marked with its own JobAppointmentId and the sync_date_millis read
                // with it, so one successful response marks every row of the batch.
                for (ContentValues contentVal : arrayList) {
                    QueryDatabase.getInstance().syncUpdateJobAppointmentStatusAndConfirm(contentVal.getAsString("JobAppointmentId"), contentVal.getAsString("sync_date_millis"));
                }
            }
            ((ArrayList<ContentValues>) msgDetails.getObject()).clear();
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_APPOINTMENT_REPORT)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    // getJSONObject throws JSONException when Data or JobAppointment is absent,
                    // and the catch below then prints the trace with no database change.
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        String jobApptId = object.getJSONObject("Data").getJSONObject("JobAppointment").optString("JobAppointmentId");
                        // syncMillis stays empty when the details carry no payload.
                        String syncMillis = "";
                        if (msgDetails.getObject() != null) {
                            syncMillis = msgDetails.getObject().toString();
                        }
                        QueryDatabase.getInstance().syncUpdateJobAppointmentSync2Flag(jobApptId, true, syncMillis);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_UPDATE_EQUIPMENT)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        String customerEquipId = object.getJSONObject("Data").getJSONObject("CustomerEquipment").optString("CustomerEquipmentId");
                        // A PrimaryKeyId.Value of "0" takes the flag-only path. Any other value,
                        // say "812", becomes the equipment's id along with the server attachment
                        // URL, and call-pad rows are handed the old and new ids as well, which is
                        // why call pads sync after equipment.
                        String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                        String syncMillis = "";
                        if (msgDetails.getObject() != null) {
                            syncMillis = msgDetails.getObject().toString();
                        }
                        if (!serverId.equalsIgnoreCase("0")) {
                            // The attachment URL is read from the top level of the body, not from
                            // Data.
                            String serverAttURL = object.optString("AttachmentUrl");
                            QueryDatabase.getInstance().syncUpdateCustEquipmentAddUpdate(customerEquipId, serverId, serverAttURL, syncMillis);
                            QueryDatabase.getInstance().syncUpdateCallPadEquipmentAddUpdate(customerEquipId, serverId);
                        } else {
                            QueryDatabase.getInstance().syncUpdateCustEquipmentSyncFlag(customerEquipId, true, syncMillis);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_UPDATE_CALL_PAD)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        JSONObject callPadObj = object.getJSONObject("Data").getJSONObject("CallPadEquipment");
                        String callPadEquipId = callPadObj.optString("CallPadEquipmentId");
                        // A server-side IsDeleted removes the local call-pad row and skips the id
                        // handling altogether.
                        boolean isDeleted = callPadObj.optBoolean("IsDeleted");
                        boolean isInserted = callPadObj.optBoolean("IsInserted");

                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteCallPadEquipment(callPadEquipId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                QueryDatabase.getInstance().syncUpdateCallPadEquipment(callPadEquipId, serverId, syncMillis);
                            } else {
                                QueryDatabase.getInstance().syncUpdateCallPadEquipmentSyncFlag(callPadEquipId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_PART_ORDER_QUEUE)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        JSONObject partOrderObj = object.getJSONObject("Data").getJSONObject("PartOrdersQueue");
                        String partOrderId = partOrderObj.optString("PartOrderQueueId");
                        boolean isDeleted = partOrderObj.optBoolean("IsDeleted");
                        boolean isInserted = partOrderObj.optBoolean("IsInserted");
                        // Local column values are rebuilt from the server's copy, with the flags
                        // reset to synced, not deleted and not new. These details are written only
                        // on the non-zero id path, where PartOrderQueueId also takes the server
                        // id.
                        ContentValues details = new ContentValues();
                        details.put("PartLocationId", partOrderObj.optString("PartLocationId"));
                        details.put("JobId", partOrderObj.optString("JobId"));
                        details.put("OrderQuantity", partOrderObj.optString("OrderQuantity"));
                        details.put("OrderStatus", partOrderObj.optString("OrderStatus"));
                        details.put("CreatedBy", partOrderObj.optString("CreatedBy"));
                        details.put("CreatedDate", partOrderObj.optString("CreatedDate"));
                        details.put("ModifiedBy", partOrderObj.optString("ModifiedBy"));
                        details.put("ModifiedDate", partOrderObj.optString("ModifiedDate"));
                        details.put("Description", partOrderObj.optString("Description"));
                        details.put("Avability", partOrderObj.optString("Availability"));
                        details.put("PartNumber", partOrderObj.optString("PartNumber"));
                        details.put("HoldLocation", partOrderObj.optString("HoldLocation"));
                        details.put("is_sync", true);
                        details.put("IsDeleted", false);
                        details.put("IsNew", false);
                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeletePartOrderQueue(partOrderId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                details.put("PartOrderQueueId", serverId);
                                QueryDatabase.getInstance().syncUpdatePartOrderQueue(partOrderId, syncMillis, details);
                            } else {
                                QueryDatabase.getInstance().syncUpdatePartOrderQueueSyncFlag(partOrderId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_JOB_PART)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        JSONObject jobPartObj = object.getJSONObject("Data").getJSONObject("JobPart");
                        String jobPartId = jobPartObj.optString("JobPartId");
                        boolean isDeleted = jobPartObj.optBoolean("IsDeleted");
                        boolean isInserted = jobPartObj.optBoolean("IsInserted");
                        // Only the flags and, on the non-zero path, the new JobPartId are written;
                        // the other columns keep their local values.
                        ContentValues details = new ContentValues();
                        details.put("is_sync", true);
                        details.put("IsDeleted", false);
                        details.put("IsNew", false);
                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteJobPart(jobPartId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                details.put("JobPartId", serverId);
                                QueryDatabase.getInstance().syncUpdateJobPart(jobPartId, syncMillis, details);
                            } else {
                                QueryDatabase.getInstance().syncUpdateJobPartSyncFlag(jobPartId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_RECEIVE_PAYMENT)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        JSONObject paymentObj = object.getJSONObject("Data").getJSONObject("ReceivedPayment");
                        String receivedPayId = paymentObj.optString("ReceivedPaymentId");
                        boolean isDeleted = paymentObj.optBoolean("IsDeleted");
                        boolean isInserted = paymentObj.optBoolean("IsInserted");
                        ContentValues details = new ContentValues();
                        details.put("is_sync", true);

                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteReceivedPayment(receivedPayId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                // One call hands over the old id, the server id, the synced flag
                                // and the millis.
                                QueryDatabase.getInstance().syncUpdateReceivedPaymentId(receivedPayId, serverId, true, syncMillis);
                            } else {
                                QueryDatabase.getInstance().syncUpdateReceivedPaymentSyncFlag(receivedPayId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_DOCUMENT)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        // Documents come back under Data.CallPadHistoryLog, the same key sticky
                        // notes use, and the server attachment URL is again read from the top
                        // level of the body.
                        JSONObject documentObj = object.getJSONObject("Data").getJSONObject("CallPadHistoryLog");
                        String historyLogId = documentObj.optString("CallPadHistoryLogId");
                        boolean isDeleted = documentObj.optBoolean("IsDeleted");
                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteDocument(historyLogId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                String serverAttUrl = object.optString("AttachmentUrl");
                                QueryDatabase.getInstance().syncUpdateDocument(historyLogId, serverId, serverAttUrl, syncMillis);
                            } else {
                                QueryDatabase.getInstance().syncUpdateDocumentSyncFlag(historyLogId, true, syncMillis);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_ADD_STICKY_NOTE)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    Utility.log(TAG, ">>>>>Sticky Note : " + object.toString());
                    if (object.optBoolean("Status")) {
                        // Sticky notes are keyed by CallPadHistoryLogId under
                        // Data.CallPadHistoryLog, like documents, but carry no attachment URL.
                        JSONObject noteObj = object.getJSONObject("Data").getJSONObject("CallPadHistoryLog");
                        String historyLogId = noteObj.optString("CallPadHistoryLogId");
                        boolean isDeleted = noteObj.optBoolean("IsDeleted");
                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteStickyNotes(historyLogId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                QueryDatabase.getInstance().syncUpdateStickyNotes(historyLogId, serverId, syncMillis);
                            } else {
                                QueryDatabase.getInstance().syncUpdateStickyNotesSyncFlag(historyLogId, true, syncMillis);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_JOB_INVOICE)) {
            Utility.log(TAG, "MSG_TYPE_JOB_INVOICE Parse " + msgDetails.getClsNetworkResponse());
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        // The local invoice id is read from the InvoiceId field of
                        // Data.JobInvoice.
                        JSONObject invoiceObj = object.getJSONObject("Data").getJSONObject("JobInvoice");
                        String jobInvoiceId = invoiceObj.optString("InvoiceId");
                        boolean isDeleted = invoiceObj.optBoolean("IsDeleted");
                        if (isDeleted) {
                            // Deleting an invoice also calls the boolean overload of
                            // syncUpdateInvoiceIdsToEquipmentPartsServicePerformed with the local
                            // id, so rows linked to that invoice are handled in the same pass.
                            QueryDatabase.getInstance().syncDeleteJobInvoice(jobInvoiceId);
                            QueryDatabase.getInstance().syncUpdateInvoiceIdsToEquipmentPartsServicePerformed(jobInvoiceId, true);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            // With a new server id, the invoice, its equipment, parts, services
                            // performed and queued emails all switch to that id. With "0", only
                            // the flag is set; a queued email for this invoice is then sent by the
                            // email step.
                            if (!serverId.equalsIgnoreCase("0")) {
                                QueryDatabase.getInstance().syncUpdateJobInvoice(jobInvoiceId, serverId, syncMillis);
                                QueryDatabase.getInstance().syncUpdateInvoiceIdsToEquipmentPartsServicePerformed(jobInvoiceId, serverId);
                                QueryDatabase.getInstance().syncUpdateInvoiceIdsToEmail(jobInvoiceId, serverId);
                            } else {
                                QueryDatabase.getInstance().syncUpdateJobInvoiceSyncFlag(jobInvoiceId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_EMAIL)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());

                    if (object.optBoolean("Status")) {
                        // The email row to delete is found by the InvoiceId at the top level of
                        // the body; optString gives an empty string when that field is absent.
                        final String invoiceTmpId = object.optString("InvoiceId");
                        QueryDatabase.getInstance().syncDeleteJobInvoiceEmailRaw(invoiceTmpId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_PART)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        // Invoice parts are keyed by InvoicePartId under Data.InvoicePart.
                        JSONObject invoicePartObj = object.getJSONObject("Data").getJSONObject("InvoicePart");
                        String invoicePartId = invoicePartObj.optString("InvoicePartId");
                        boolean isDeleted = invoicePartObj.optBoolean("IsDeleted");
                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteInvoicePart(invoicePartId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                QueryDatabase.getInstance().syncUpdateInvoicePart(invoicePartId, serverId, syncMillis);
                            } else {
                                QueryDatabase.getInstance().syncUpdateInvoicePartSyncFlag(invoicePartId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_SERVICE_PERFORMED)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        // Services performed are keyed by ServicePerformedId under
                        // Data.JobServicePerformed.
                        JSONObject servicePerformedObj = object.getJSONObject("Data").getJSONObject("JobServicePerformed");
                        String servicePerformedId = servicePerformedObj.optString("ServicePerformedId");
                        boolean isDeleted = servicePerformedObj.optBoolean("IsDeleted");
                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteServicePerformed(servicePerformedId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                QueryDatabase.getInstance().syncUpdateServicePerformed(servicePerformedId, serverId, syncMillis);
                            } else {
                                QueryDatabase.getInstance().syncUpdateServicePerformedSyncFlag(servicePerformedId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        } else if (msgDetails.getMessage().equalsIgnoreCase(MSG_TYPE_INVOICE_EQUIP)) {
            if (msgDetails.getClsNetworkResponse() == null)
                return;
            if (msgDetails.getClsNetworkResponse().isSuccess()) {
                try {
                    JSONObject object = new JSONObject(msgDetails.getClsNetworkResponse().getResult_String());
                    if (object.optBoolean("Status")) {
                        // Invoice equipment is keyed by InvoiceEquipmentId under
                        // Data.InvoiceEquipment.
                        JSONObject invoiceEquipObj = object.getJSONObject("Data").getJSONObject("InvoiceEquipment");
                        String invoiceEqId = invoiceEquipObj.optString("InvoiceEquipmentId");
                        boolean isDeleted = invoiceEquipObj.optBoolean("IsDeleted");
                        if (isDeleted) {
                            QueryDatabase.getInstance().syncDeleteInvoiceEqip(invoiceEqId);
                        } else {
                            String serverId = Utility.filter(object.getJSONObject("PrimaryKeyId").optString("Value"));
                            String syncMillis = "";
                            if (msgDetails.getObject() != null) {
                                syncMillis = msgDetails.getObject().toString();
                            }
                            if (!serverId.equalsIgnoreCase("0")) {
                                QueryDatabase.getInstance().syncUpdateInvoiceEquip(invoiceEqId, serverId, syncMillis);
                            } else {
                                QueryDatabase.getInstance().syncUpdateInvoiceEquipSyncFlag(invoiceEqId, true, syncMillis);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            msgDetails.setObject(null);

        }
    }

}
