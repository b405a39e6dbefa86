/*
 * Edits the customer complaint, authorisation number and three dates of a job invoice. setData
 * loads the invoice in one of two ways. For a new invoice it takes the object held by the
 * ManageAccountingDetailsFragment found by tag; otherwise it queries QueryDatabase by invoiceId.
 * It then shows each stored "yyyy-MM-dd'T'HH:mm:ss" date as "dd MMM yyyy". Each date picker fills
 * its own Calendar and writes the built string straight into clsInvoice. Save validates, then
 * either hands the object back to the parent fragment or updates the database row, and then
 * returns. That fragment's static flags isEnabled and isNewInvoice decide editability and the
 * load/save path.
 */
package com.app.scc.fragmanageaccount;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.dialog.DatePickerFragment;
import com.app.scc.interfaces.DateChooserInterface;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.ui.CustomTextViewLight;
import com.app.scc.utility.Utility;

import java.util.Calendar;

public class ManageAccDetailsOtherFragment extends Fragment implements View.OnClickListener, DatabaseTables {
    private static final String TAG = ManageAccDetailsOtherFragment.class.getSimpleName();
    /**
     * invoiceId must be set through setInvoiceId before onActivityCreated, since an existing
     * invoice is loaded and updated by it. jobId is only stored and returned here. The three date
     * strings are the display values captured at load, which isChanged uses as its baseline.
     */
    private String invoiceId, jobId, dateCallTaken, dateCompleted, dateStarted;
    /**
     * This is null when the parent fragment is not found or the query returns nothing. The setters
     * and isChanged check for that, and validate refuses to save without it.
     */
    private ClsMngAccInvoiceDetails clsInvoice;
    /**
     * These start at the current instant and are never nulled in this class. A picked day
     * therefore keeps the present time of day, and the midnight reset inside each picker callback
     * only runs if a field is null.
     */
    private Calendar calendarStart = Calendar.getInstance();
    private Calendar calendarEnd = Calendar.getInstance();
    private Calendar calendarServiceStart = Calendar.getInstance();
    private TextView txtServiceStarted, txtCallTakenDate, txtDateCompleted;
    private EditText edtCustComplaint, edtAuthNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mng_acc_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout relTopbar = (LinearLayout) view.findViewById(R.id.relTop);

        // When editing is off, the save/cancel bar is hidden here, and onActivityCreated disables
        // the fields themselves.
        if (!ManageAccountingDetailsFragment.isEnabled) {
            relTopbar.setVisibility(View.GONE);
        }
        ((ImageView) view.findViewById(R.id.imgSave)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.imgCancel)).setOnClickListener(this);

        // The casts assume the layout declares these three views as CustomTextViewLight.
        txtServiceStarted = (CustomTextViewLight) view.findViewById(R.id.txtServiceStarted);
        txtServiceStarted.setOnClickListener(this);

        txtCallTakenDate = (CustomTextViewLight) view.findViewById(R.id.txtCallTakenDate);
        txtCallTakenDate.setOnClickListener(this);

        txtDateCompleted = (CustomTextViewLight) view.findViewById(R.id.txtDateCompleted);
        txtDateCompleted.setOnClickListener(this);

        edtCustComplaint = (EditText) view.findViewById(R.id.edtCustComplaint);
        edtAuthNo = (EditText) view.findViewById(R.id.edtAuthNo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the views exist. setData also needs getActivity() to
        // look up the parent fragment.
        setEnabled(ManageAccountingDetailsFragment.isEnabled);
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Company");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setData() {
        // For a new invoice this is the parent's own object, not a copy. A date pick changes it at
        // once, even if Cancel is pressed afterwards.
        if (ManageAccountingDetailsFragment.isNewInvoice) {
            Fragment fragment = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                clsInvoice = ((ManageAccountingDetailsFragment) fragment).clsAccDetails;
            }
        } else {
            clsInvoice = QueryDatabase.getInstance().getCompanyDataFromJobInvoice(invoiceId);
        }

        // With no invoice, the fields stay as inflated and isChanged falls to its "any non-empty
        // field" branch.
        if (clsInvoice == null)
            return;

        edtCustComplaint.setText(Utility.filter(clsInvoice.getCustomerComplaint()));
        edtAuthNo.setText(Utility.filter(clsInvoice.getAuthNo()));

        // The stored pattern and the display pattern must match those used in the set*Date methods
        // below. Otherwise a freshly picked label and a loaded label would differ in form, and
        // isChanged would report a change.
        dateCallTaken = Utility.convertDateToFormat(Utility.filter(clsInvoice.getDateCallTaken()), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false);
        dateCompleted = Utility.convertDateToFormat(Utility.filter(clsInvoice.getDateCompleted()), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false);
        dateStarted = Utility.convertDateToFormat(Utility.filter(clsInvoice.getDateServiceStarted()), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false);
        txtCallTakenDate.setText(dateCallTaken);
        txtDateCompleted.setText(dateCompleted);
        txtServiceStarted.setText(dateStarted);
    }

    /**
     * The five editable views are switched together. The top bar is handled separately in
     * onViewCreated, so this does not show or hide Save.
     */
    private void setEnabled(boolean isEnabled) {
        txtCallTakenDate.setEnabled(isEnabled);
        txtDateCompleted.setEnabled(isEnabled);
        txtServiceStarted.setEnabled(isEnabled);
        edtCustComplaint.setEnabled(isEnabled);
        edtAuthNo.setEnabled(isEnabled);
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public void onClick(View v) {
        // The three date labels open pickers. Save validates first, and Cancel just goes back
        // without touching the database.
        switch (v.getId()) {
            case R.id.imgSave:
                Utility.log(TAG, "Save clicked.");
                onClickImgSave();
                break;
            case R.id.imgCancel:
                ((MainFragmentActivity) getActivity()).goBack();
                break;
            case R.id.txtCallTakenDate:
                openStartDate();
                break;
            case R.id.txtDateCompleted:
                openCompletedDate();
                break;
            case R.id.txtServiceStarted:
                openServiceStartDate();
                break;
        }
    }

    /**
     * This is public, so a caller holding the fragment can trigger the same validate-then-save
     * path as the Save icon.
     */
    public void onClickImgSave() {

        // When validate fails it has already shown a toast, so nothing more is done here.
        if (!validate())
            return;

        saveData();
    }

    private void saveData() {
        // A new invoice is not written to the database here. The edited object is pushed back into
        // the parent fragment, and an empty authorisation number becomes "".
        if (ManageAccountingDetailsFragment.isNewInvoice) {
            clsInvoice.setCustomerComplaint(edtCustComplaint.getText().toString().trim());
            clsInvoice.setDateCallTaken(clsInvoice.getDateCallTaken());
            clsInvoice.setDateCompleted(clsInvoice.getDateCompleted());
            clsInvoice.setDateServiceStarted(clsInvoice.getDateServiceStarted());
            clsInvoice.setAuthNo(Utility.isNotEmpty(edtAuthNo.getText().toString()) ? edtAuthNo.getText().toString().trim() : "");

            // If the parent fragment is gone, the edits stay only in clsInvoice, which for a new
            // invoice is already the parent's object.
            Fragment fragment = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                ((ManageAccountingDetailsFragment) fragment).clsAccDetails = clsInvoice;
            }

        } else {

            // Dates come from clsInvoice rather than from the labels, because the pickers store
            // the server-format string there. The labels hold only the "dd MMM yyyy" form.
            ContentValues values = new ContentValues();
            values.put("CustomerComplaint", edtCustComplaint.getText().toString().trim());
            values.put("CallTakenDate", clsInvoice.getDateCallTaken());
            values.put("CompleteDate", clsInvoice.getDateCompleted());
            values.put("AuthNo", edtAuthNo.getText().toString().trim());
            values.put("DateServiceStarted", clsInvoice.getDateServiceStarted());
            Utility.log("============updateOther============");
            QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, values);
        }
        // Both branches mark the parent as changed, show the toast and leave this screen.
        ManageAccountingDetailsFragment.isChanged = true;
        MainFragmentActivity.toast(getActivity(), "Other details updated successfully");
        ((MainFragmentActivity) getActivity()).goBack();
    }

    /**
     * Saving requires a loaded invoice plus non-empty call-taken and completed dates. The
     * service-start date, complaint and authorisation number are not checked. Checks run in order
     * and only the first failure shows its message.
     */
    private boolean validate() {
        if (clsInvoice == null)
            return false;
        if (Utility.filter(clsInvoice.getDateCallTaken()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please select call taken date");
            return false;
        }
        if (Utility.filter(clsInvoice.getDateCompleted()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please select completed date");
            return false;
        }
        return true;
    }

    private String getText(EditText edt) {
        return edt.getText().toString().trim();
    }

    /**
     * Picking here sets the call-taken date. The same year, month and day are also copied into
     * calendarEnd, but only setStartDate runs, so the completed label and the stored completed
     * date stay as they were.
     */
    private void openStartDate() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDateChooserInterface(new DateChooserInterface() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day, int themeResourceId) {
                if (calendarStart == null) {
                    calendarStart = Calendar.getInstance();
                    // HOUR_OF_DAY, MINUTE and SECOND are zeroed only for a freshly created
                    // calendar.
                    calendarStart.set(Calendar.HOUR_OF_DAY, 00);
                    calendarStart.set(Calendar.MINUTE, 00);
                    calendarStart.set(Calendar.SECOND, 00);
                }

                if (calendarEnd == null) {
                    calendarEnd = Calendar.getInstance();
                }
                // DatePicker months are zero-based, and so is Calendar.MONTH, so the value passes
                // through unchanged; the +1 is applied when formatting.
                calendarStart.set(Calendar.YEAR, year);
                calendarStart.set(Calendar.MONTH, month);
                calendarStart.set(Calendar.DAY_OF_MONTH, day);

                calendarEnd.set(Calendar.YEAR, year);
                calendarEnd.set(Calendar.MONTH, month);
                calendarEnd.set(Calendar.DAY_OF_MONTH, day);

                setStartDate();
            }

            // This overload is left empty, so only the five-argument callback reacts to a pick.
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day, int themeResourceId, boolean flag) {

            }
        });
        ((MainFragmentActivity) getActivity()).showDialog(datePickerFragment);
    }

    /**
     * This builds the server string from calendarStart. Calendar.MONTH is zero-based, so 0 becomes
     * "01" and 11 becomes "12". The display conversion parses with the same pattern, so the two
     * must stay in step.
     */
    private void setStartDate() {
        String dateToServer = calendarStart.get(Calendar.YEAR) + "-"
                + Utility.convertTwoDigit(calendarStart.get(Calendar.MONTH) + 1) + "-"
                + Utility.convertTwoDigit(calendarStart.get(Calendar.DAY_OF_MONTH)) + "T"
                + Utility.convertTwoDigit(calendarStart.get(Calendar.HOUR_OF_DAY)) + ":"
                + Utility.convertTwoDigit(calendarStart.get(Calendar.MINUTE)) + ":"
                + Utility.convertTwoDigit(calendarStart.get(Calendar.SECOND));
        // The stored value is the one validate() checks and saveData() persists. The label only
        // shows it as "dd MMM yyyy". Without a loaded invoice only the label changes.
        if (clsInvoice != null)
            clsInvoice.setDateCallTaken(dateToServer);
        String dateToDisplay = Utility.convertDateToFormat(dateToServer, "yyyy-MM-dd'T'HH:mm:ss",
                "dd MMM yyyy", false);
        txtCallTakenDate.setText(Utility.filter(dateToDisplay));

    }

    /**
     * This sets the completed date, using only calendarEnd. Because calendarStart is not touched,
     * a completed pick leaves the call-taken value alone.
     */
    private void openCompletedDate() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDateChooserInterface(new DateChooserInterface() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day, int themeResourceId) {
                if (calendarEnd == null) {
                    calendarEnd = Calendar.getInstance();
                    calendarEnd.set(Calendar.HOUR_OF_DAY, 00);
                    calendarEnd.set(Calendar.MINUTE, 00);
                    calendarEnd.set(Calendar.SECOND, 00);
                }
                calendarEnd.set(Calendar.YEAR, year);
                calendarEnd.set(Calendar.MONTH, month);
                calendarEnd.set(Calendar.DAY_OF_MONTH, day);

                setCompletedDate();
            }

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day, int themeResourceId, boolean flag) {

            }
        });
        ((MainFragmentActivity) getActivity()).showDialog(datePickerFragment);
    }

    /**
     * This follows setStartDate's layout but reads calendarEnd. Its result is the value validate
     * requires and saveData stores as CompleteDate.
     */
    private void setCompletedDate() {
        String dateToServer = calendarEnd.get(Calendar.YEAR) + "-"
                + Utility.convertTwoDigit(calendarEnd.get(Calendar.MONTH) + 1) + "-"
                + Utility.convertTwoDigit(calendarEnd.get(Calendar.DAY_OF_MONTH)) + "T"
                + Utility.convertTwoDigit(calendarEnd.get(Calendar.HOUR_OF_DAY)) + ":"
                + Utility.convertTwoDigit(calendarEnd.get(Calendar.MINUTE)) + ":"
                + Utility.convertTwoDigit(calendarEnd.get(Calendar.SECOND));
        if (clsInvoice != null)
            clsInvoice.setDateCompleted(dateToServer);
        String dateToDisplay = Utility.convertDateToFormat(dateToServer, "yyyy-MM-dd'T'HH:mm:ss",
                "dd MMM yyyy", false);
        txtDateCompleted.setText(Utility.filter(dateToDisplay));
    }

    /**
     * This sets the service-start date on its own calendar, so it is independent of the other two
     * pickers.
     */
    private void openServiceStartDate() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setDateChooserInterface(new DateChooserInterface() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day, int themeResourceId) {
                if (calendarServiceStart == null) {
                    calendarServiceStart = Calendar.getInstance();
                    calendarServiceStart.set(Calendar.HOUR_OF_DAY, 00);
                    calendarServiceStart.set(Calendar.MINUTE, 00);
                    calendarServiceStart.set(Calendar.SECOND, 00);
                }
                calendarServiceStart.set(Calendar.YEAR, year);
                calendarServiceStart.set(Calendar.MONTH, month);
                calendarServiceStart.set(Calendar.DAY_OF_MONTH, day);

                setServiceStartDate();
            }

            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day, int themeResourceId, boolean flag) {

            }
        });
        ((MainFragmentActivity) getActivity()).showDialog(datePickerFragment);
    }

    /**
     * This uses the same string layout as setStartDate and stores into DateServiceStarted.
     * validate never checks this value, so it may stay empty.
     */
    private void setServiceStartDate() {
        String dateToServer = calendarServiceStart.get(Calendar.YEAR) + "-"
                + Utility.convertTwoDigit(calendarServiceStart.get(Calendar.MONTH) + 1) + "-"
                + Utility.convertTwoDigit(calendarServiceStart.get(Calendar.DAY_OF_MONTH)) + "T"
                + Utility.convertTwoDigit(calendarServiceStart.get(Calendar.HOUR_OF_DAY)) + ":"
                + Utility.convertTwoDigit(calendarServiceStart.get(Calendar.MINUTE)) + ":"
                + Utility.convertTwoDigit(calendarServiceStart.get(Calendar.SECOND));
        if (clsInvoice != null)
            clsInvoice.setDateServiceStarted(dateToServer);
        String dateToDisplay = Utility.convertDateToFormat(dateToServer, "yyyy-MM-dd'T'HH:mm:ss",
                "dd MMM yyyy", false);
        txtServiceStarted.setText(Utility.filter(dateToDisplay));
    }

    /**
     * With a loaded invoice, this compares the authorisation field to the stored value and each
     * date label to its display string from load. The complaint text is never compared. Picking
     * the same day again leaves the label equal and returns false, even though the stored time
     * part may have changed. The null checks allow a call before the views exist.
     */
    public boolean isChanged() {
        if (clsInvoice != null) {
            if (edtAuthNo != null && !edtAuthNo.getText().toString().trim().equals(Utility.filter(clsInvoice.getAuthNo())))
                return true;
            else if (txtServiceStarted != null && !txtServiceStarted.getText().toString().trim().equals(Utility.filter(dateStarted)))
                return true;
            else if (txtCallTakenDate != null && !txtCallTakenDate.getText().toString().trim().equals(Utility.filter(dateCallTaken)))
                return true;
            else if (txtDateCompleted != null && !txtDateCompleted.getText().toString().trim().equals(Utility.filter(dateCompleted)))
                return true;
        } else {
            // Without a loaded invoice there is no baseline, so any non-empty authorisation number
            // or date label counts as a change.
            if (edtAuthNo != null && Utility.isNotEmpty(edtAuthNo.getText().toString().trim()))
                return true;
            else if (txtServiceStarted != null && Utility.isNotEmpty(txtServiceStarted.getText().toString().trim()))
                return true;
            else if (txtCallTakenDate != null && Utility.isNotEmpty(txtCallTakenDate.getText().toString().trim()))
                return true;
            else if (txtDateCompleted != null && Utility.isNotEmpty(txtDateCompleted.getText().toString().trim()))
                return true;
        }
        // This is also reached when all views are still null.
        return false;
    }
}
