/*
 * Shows a dialog that collects an email address and then either emails an appointment schedule,
 * emails an invoice straight away, or queues the invoice email in a local table. One of the two
 * newInstance factories fills a Bundle that onCreate reads back, and onViewCreated prefills the
 * field from the local customer record, noting in isDefaultEmailBlank whether that record had an
 * email. Save routes by fromWhere to callEmailAppointment, callEmailInvoice or
 * insertEmailDataToDatabase. Network replies pass through doBackGround, which parses them with
 * ParserEmailJob, and then onTaskComplete, which shows the server message and closes on success.
 * In the invoice-detail flow, closing also calls setIsFromSaveAndEmail on
 * ManageAccountingDetailsFragment.
 */
package com.app.scc.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.jsonparser.ParserEmailJob;
import com.app.scc.model.ClsCustomer;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

public class EmailJobDialogFragment extends DialogFragment implements
        View.OnClickListener, AsyncTaskCompleteListener {

    private static final String TAG = EmailJobDialogFragment.class
            .getSimpleName();
    /**
     * Values for fromWhere.
     */
    public static final int FROM_APPOINTMENT = 1;
    public static final int FROM_INVOICE = 2;
    public static final int FROM_INVOICE_DETAIL = 3;
    /**
     * Request codes are passed to NetworkTask.execute as strings and come back through
     * result.getRequestCode(), which doBackGround and onTaskComplete use to dispatch;
     * callEmailAppointment maps mailType 1, 2 and 3 onto the first three.
     */
    private static final int REQ_JOB = 1;
    private static final int REQ_JOB_WITH_HISTORY = 2;
    private static final int REQ_JOB_WITH_PART = 3;
    private static final int REQ_INVOICE = 4;
    /**
     * Only the appointment factory stores mailType; with the invoice factory getInt returns the
     * default 0.
     */
    private int mailType = 0;
    private int fromWhere = 0;
    private Button btnSave;
    private Button btnCancel;

    private RelativeLayout relStrip;

    private EditText edtEmail;
    private Activity activity;
    private String jobId;
    private String invoiceId;
    private String customerId;
    /**
     * Starts true and turns false only when a customer record with a non-empty email is found; it
     * is sent inside the invoice request params, both over the network and in the queued row.
     */
    private boolean isDefaultEmailBlank=true;

    /**
     * Appointment-flow factory: no job, invoice or customer id is stored, so onCreate reads nulls
     * and the email field is not prefilled.
     */
    public static EmailJobDialogFragment newInstance(int mailType,
                                                     int fromWhere) {
        EmailJobDialogFragment frag = new EmailJobDialogFragment();
        Bundle b = new Bundle();
        b.putInt("mailType", mailType);
        b.putInt("fromWhere", fromWhere);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Invoice-flow factory; customerId is written only when non-empty, so onCreate's containsKey
     * check leaves the field null otherwise.
     */
    public static EmailJobDialogFragment newInstance(int fromWhere,
                                                     String invoiceId, String jobId, String customerId) {
        EmailJobDialogFragment frag = new EmailJobDialogFragment();
        Bundle b = new Bundle();
        b.putInt("fromWhere", fromWhere);
        b.putString("jobId", jobId);
        b.putString("invoiceId", invoiceId);
        if (Utility.isNotEmpty(customerId)) {
            b.putString("customerId", customerId);
        }
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // Keys match the factories; a missing int reads as 0 and a missing string as null.
        if (getArguments() != null) {
            mailType = getArguments().getInt("mailType");
            fromWhere = getArguments().getInt("fromWhere");
            jobId = getArguments().getString("jobId");
            invoiceId = getArguments().getString("invoiceId");
            if (getArguments().containsKey("customerId")) {
                customerId = getArguments().getString("customerId");
            }
        }

        // setStyle has to run before the dialog is created, which is why it is called here rather
        // than in onCreateView.
        setStyle(STYLE_NORMAL, R.style.AppThemeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_dialog_email_job, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);

        setListener();

        // Prefills from the local customer record. If no customer is found, the field stays empty
        // and isDefaultEmailBlank stays true.
        if (Utility.isNotEmpty(customerId)) {
            // Synchronous lookup in the local database using the customer id passed to the
            // factory.
            ClsCustomer customer = QueryDatabase.getInstance().getCustomerDetailsFromCustomerId(customerId);
            if (customer != null) {
                if (Utility.isNotEmpty(customer.getEmail())) {
                    isDefaultEmailBlank=false;
                } else {
                    isDefaultEmailBlank=true;
                }
                // Writes the stored email even when it is empty, so the field shows exactly what
                // the record holds.
                edtEmail.setText(customer.getEmail());
            }
        }
        Utility.log("tag", "Email blank : " + edtEmail.getText().toString()+" "+isDefaultEmailBlank);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears the window's default dialog background, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        // relStrip is assigned in onViewCreated, which runs before this callback, so setTheme can
        // colour it here.
        setTheme();
    }

    private void setListener() {
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnCancel:
                // In the invoice-detail flow, the dismiss and the setIsFromSaveAndEmail
                // notification happen only when the accounting fragment is found under its simple
                // class-name tag.
                if (fromWhere == FROM_INVOICE_DETAIL) {
                    MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
                    Fragment fragment = mainFragmentActivity.getSupportFragmentManager()
                            .findFragmentByTag(ManageAccountingDetailsFragment.class.getSimpleName());
                    if (fragment != null) {
                        dismiss();
                        ((ManageAccountingDetailsFragment) fragment).setIsFromSaveAndEmail();
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.btnSave:
                // Validates the trimmed text; on failure it only toasts and returns, leaving the
                // keyboard and the dialog as they are.
                if (!Utility.isValidEmail(edtEmail.getText().toString().trim())) {
                    MainFragmentActivity.toast(getActivity(),
                            "Please enter valid email address");
                    return;
                }
                Utility.hideKeyboard(v);
                if (fromWhere == FROM_APPOINTMENT) {
                    // Formats now as yyyy-MM-dd, keeps the part before any space, and appends
                    // T00:00:00, so the schedule request always carries today at midnight.
                    String dateParts[] = Utility.convertMillisToDate(System.currentTimeMillis(),"yyyy-MM-dd").split(" ");
                    String dateTime = dateParts[0] + "T00:00:00";
                    callEmailAppointment(mailType, edtEmail.getText().toString().trim(),
                            dateTime);
                } else if (fromWhere == FROM_INVOICE || fromWhere == FROM_INVOICE_DETAIL) {
                    Utility.log("tag", "New Invoice fromWhere == "+fromWhere);
                    // Invoice detail always queues locally and never checks the sync state.
                    if (fromWhere == FROM_INVOICE_DETAIL) { //Called from save and email from invoice detail
                        insertEmailDataToDatabase(invoiceId,edtEmail.getText().toString().trim(),jobId);
                    } else {
                        // If the invoice is already synced, the email is sent now; otherwise the
                        // same request is stored in the local send-email table instead.
                        if (QueryDatabase.getInstance().isInvoiceSync(jobId, invoiceId)) {
                            callEmailInvoice(invoiceId,edtEmail.getText().toString().trim(),jobId);
                        } else {
                            insertEmailDataToDatabase(invoiceId,edtEmail.getText().toString().trim(),jobId);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one send-email row whose Request column holds the getInvoiceEmailParam list, the same
     * one callEmailInvoice sends, serialized as a JSON array string. The Email column reads the
     * field again, which matches the trimmed email argument onClick passes.
     */
    private void  insertEmailDataToDatabase(String invoiceId, String email, String jobId){
        ContentValues values = new ContentValues();
        values.put("CompanyId", PreferenceData.getCompanyId());
        values.put("UserId", PreferenceData.getUserId());
        values.put("InvoiceId", invoiceId);
        values.put("Email", edtEmail.getText().toString().trim());
        values.put("JobId", jobId);
        values.put("Request", Utility.convertArrayListToJsonArry(
                new NetworkParam().getInvoiceEmailParam(PreferenceData.getUserId(),
                        PreferenceData.getCompanyId(), invoiceId,email,jobId,isDefaultEmailBlank)).toString());

        values.put("is_sync", true);

        // sync_date and sync_date_millis both come from this one string, so the two columns agree.
        String syncDate = Utility.getCurrentSyncDateTime();
        values.put("sync_date", syncDate);
        values.put("sync_date_millis", Utility.getCurrentSyncMillis(syncDate));

        // Opens the database only around this insert and closes it right after.
        QueryDatabase.getInstance().openDb();
        QueryDatabase.getInstance().insertToSendEmailTable(values);
        QueryDatabase.getInstance().closeDb();
        // The success toast reports the local insert; no network call is made on this path.
        MainFragmentActivity
                .toast(getActivity(), getString(R.string.email_sent_successfully));
        if (fromWhere == FROM_INVOICE_DETAIL) {
            MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
            Fragment fragment = mainFragmentActivity.getSupportFragmentManager()
                    .findFragmentByTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                dismiss();
                ((ManageAccountingDetailsFragment) fragment).setIsFromSaveAndEmail();
            }
        } else {
            dismiss();
        }
    }
    /**
     * Color.parseColor throws IllegalArgumentException if the stored theme colour is not a
     * parseable colour string such as #RRGGBB.
     */
    private void setTheme() {
        String themeColor = PreferenceData.getThemeColor();
        relStrip.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * Maps the mailType argument, not the field, to a request code. Example: 2 gives
     * REQ_JOB_WITH_HISTORY. Any other value leaves 0, which neither doBackGround nor
     * onTaskComplete matches, so the response is not parsed and the dialog neither toasts nor
     * closes.
     */
    public void callEmailAppointment(int mailType, String email, String dateTime) {
        NetworkTask networkTask = new NetworkTask(getActivity());
        networkTask.setIsMultipart(false);
        networkTask.setmCallback(this);

        networkTask.setListParams(new NetworkParam().getAppointmentEmailParam(
                PreferenceData.getUserId(), PreferenceData.getCompanyId(),dateTime, email,String.valueOf(mailType)));
        int reqCode = 0;
        if (mailType == 1) {
            reqCode = REQ_JOB;
        } else if (mailType == 2) {
            reqCode = REQ_JOB_WITH_HISTORY;
        } else if (mailType == 3) {
            reqCode = REQ_JOB_WITH_PART;
        }
        networkTask.execute(
                BuildConfig.BASE_URL + "PointOfService/send-schedule-appointment-to-technician",
                String.valueOf(reqCode), true);
    }

    /**
     * Sends the jobId field, which is also the value onClick passes as the jobId argument.
     */
    private void callEmailInvoice(String invoiceId, String email, String jobId) {
        NetworkTask networkTask = new NetworkTask(getActivity());
        networkTask.setIsMultipart(false);
        networkTask.setmCallback(this);

        networkTask.setListParams(new NetworkParam().getInvoiceEmailParam(
                PreferenceData.getUserId(), PreferenceData.getCompanyId(), invoiceId, email,this.jobId,isDefaultEmailBlank));
        networkTask.execute(
                BuildConfig.BASE_URL + "PointOfService/send-Invoice-to-technician",
                String.valueOf(REQ_INVOICE), true);
    }

    /**
     * Parses only successful responses that have a body; appointment and invoice codes both use
     * ParserEmailJob, and anything else is returned unchanged.
     */
    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse result) {
        if (result.isSuccess()) {
            if (result.getResult_String() != null) {
                if (result.getRequestCode() == REQ_JOB
                        || result.getRequestCode() == REQ_JOB_WITH_HISTORY
                        || result.getRequestCode() == REQ_JOB_WITH_PART) {
                    ParserEmailJob parserEmailJob = new ParserEmailJob(
                            result);
                    return parserEmailJob.parse();
                } else if (result.getRequestCode() == REQ_INVOICE) {
                    ParserEmailJob parserEmailJob = new ParserEmailJob(
                            result);
                    return parserEmailJob.parse();
                }

            }
        }
        return result;
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse result) {

        // An expired token closes the progress dialog and this dialog, then sends the user to
        // login through the activity captured in onCreate.
        if (result.isTokenExpired()) {
            // If token expired
            ProgressDialogUtility.dismiss();
            MainFragmentActivity.toast(getActivity(), "Session expired! Please login again...");
            dismiss();
            ((MainFragmentActivity) activity).switchToLogin();
        } else {
            // The progress dialog is dismissed before any result message, whichever request
            // finished.
            ProgressDialogUtility.dismiss();
            if (result.getRequestCode() == REQ_JOB
                    || result.getRequestCode() == REQ_JOB_WITH_HISTORY
                    || result.getRequestCode() == REQ_JOB_WITH_PART) {
                if (result.isSuccess()) {
                    MainFragmentActivity.toast(getActivity(),
                            result.getDispMessage());
                    // Appointment success closes the dialog; a failure only shows the message and
                    // leaves it open.
                    dismiss();
                } else {
                    MainFragmentActivity.toast(getActivity(),
                            result.getDispMessage());
                }
            } else if (result.getRequestCode() == REQ_INVOICE) {
                if (result.isSuccess()) {
                    MainFragmentActivity.toast(getActivity(),
                            result.getDispMessage());
                    // A successful invoice send closes the same way Cancel does, including the
                    // accounting-fragment notification in the detail flow.
                    if (fromWhere == FROM_INVOICE_DETAIL) {
                        MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) getActivity();
                        Fragment fragment = mainFragmentActivity.getSupportFragmentManager()
                                .findFragmentByTag(ManageAccountingDetailsFragment.class.getSimpleName());
                        if (fragment != null) {
                            dismiss();
                            ((ManageAccountingDetailsFragment) fragment).setIsFromSaveAndEmail();
                        }
                    } else {
                        dismiss();
                    }
                } else {
                    MainFragmentActivity.toast(getActivity(),
                            result.getDispMessage());
                }
            }
        }
    }
}
