/*
 * Shows a dialog for adding or editing one part order on a job, with fields for part number,
 * description, price and quantity plus a status spinner. If a record was handed in through
 * setClsJobPartsOrder before the dialog is shown, the fields are prefilled from a copy of it;
 * otherwise the dialog creates a new order. Save checks the required inputs and writes a row to
 * the parts order queue marked as unsynced. It then refreshes the job parts order screen if that
 * screen is on the fragment manager, sends a notify broadcast and dismisses. Pressing Back asks
 * whether to save when isChanged reports edits.
 */
package com.app.scc.fragmanagereport;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.fragment.JobPartsOrderFragment;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomButton;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Random;

public class ManageReportPartsOrderDialogFragment extends DialogFragment implements View.OnClickListener, DatabaseTables, OnItemSelected {
    private static final String TAG = "ManageReportPartsOrderDialogFragment";

    private EditText edtPart;
    private EditText edtDesc;
    private EditText edtPrice;
    private EditText edtQty;

    /**
     * Key of the chosen status. setData sets it from the record, onItemSelected updates it when
     * the spinner changes, and saveToDatabase writes it as OrderStatus.
     */
    private String orderStatus;

    private Button btnSave;
    private Button btnCancel;

    private CustomSpinner spinnerStatus;
    private ArrayList<ClsKeyValue> listStatus = new ArrayList<>();


    private String jobId;
    /**
     * Null means add mode, non-null means edit mode. This choice decides whether a new queue id is
     * drawn, whether the creation columns are written, which toast is shown and what isChanged
     * compares against.
     */
    private ClsJobPartsOrder clsJobPartsOrder;
    private RelativeLayout relStrip;
    private ImageView img;

    /**
     * jobId travels in the fragment arguments and is read back in onCreate. The record to edit is
     * not put in the arguments; it is given separately through setClsJobPartsOrder.
     */
    public static ManageReportPartsOrderDialogFragment newInstance(String jobId) {
        ManageReportPartsOrderDialogFragment fragment = new ManageReportPartsOrderDialogFragment();
        Bundle args = new Bundle();
        args.putString("jobId", jobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            jobId = getArguments().getString("jobId");
        }

        // Clearing before adding keeps the list from holding each status twice if onCreate runs
        // again on this instance.
        if (listStatus != null) {
            listStatus.clear();
            listStatus.addAll(MyEnum.getPartOrderingStatusList());
        }

        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_report_part_order_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
        img = (ImageView) view.findViewById(R.id.img);
        edtPart = (EditText) view.findViewById(R.id.edtPart);
        edtDesc = (EditText) view.findViewById(R.id.edtDesc);
        edtQty = (EditText) view.findViewById(R.id.edtQty);
        edtPrice = (EditText) view.findViewById(R.id.edtPrice);
        btnSave = (CustomButton) view.findViewById(R.id.btnSave);
        btnCancel = (CustomButton) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        spinnerStatus = (CustomSpinner) view.findViewById(R.id.spinnerStatus);
        spinnerStatus.setOnItemSelected(this);
        spinnerStatus.setData(listStatus);
        spinnerStatus.setDisplayTop(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes the dialog window's own background fully transparent, so only the inflated layout
        // is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        // This runs after onViewCreated, so every view that setData, setEnable and setTheme touch
        // is already bound.
        setData();
        setEnable(true);
        setTheme();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The key listener is set in onResume, when getDialog() is available. Returning true for
        // Back stops the default dismiss, so the dialog closes only by the explicit dismiss calls
        // below. Back is answered on its key down; its key up is only consumed. Other keys return
        // false and keep their normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    if (isChanged()) {
                        ProgressDialogUtility.showAlertWithClickEvent(getActivity(), R.string.app_name, R.string.alert_would_you_like_to_save_the_changes_you_have_made, false, true, new ProgressDialogUtility.OnDialogButtonClick() {
                            @Override
                            public void onDialogButtonClick(int which) {
                                // 1 is the first button (yes) and saves. If validation fails, the
                                // dialog stays open with its toast. 2 is the second button (no)
                                // and closes the dialog without saving.
                                if (which == 1) {
                                    onClickBtnSave();
                                } else if (which == 2) {
                                    dismiss();
                                }
                            }
                        }, R.string.yes, R.string.no);

                    } else {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;

            case R.id.btnSave:
                onClickBtnSave();
                break;

            default:
                break;
        }
    }

    /**
     * On failed validation checkValidation has already shown a toast, and the dialog stays open
     * for correction.
     */
    private void onClickBtnSave() {
        if (!checkValidation())
            return;

        saveToDatabase();
    }

    /**
     * Does nothing in add mode. In edit mode, the status is passed through Utility.getInt with -1
     * as the fallback before it is used as the spinner key, so the key matches the spinner's
     * numeric keys. setSelection then applies that key.
     */
    private void setData() {
        if (clsJobPartsOrder == null)
            return;

        edtPart.setText(clsJobPartsOrder.getPartNo());
        edtDesc.setText(clsJobPartsOrder.getDesc());
        edtPrice.setText(clsJobPartsOrder.getPrice());
        edtQty.setText(clsJobPartsOrder.getQty());
        orderStatus = clsJobPartsOrder.getStatus();
        spinnerStatus.setSelectedKey(Utility.filter("" + Utility.getInt(orderStatus, -1)));
        spinnerStatus.setSelection();
    }

    /**
     * Enabled and focusable are toggled together so a disabled field also cannot take focus. Here
     * it is only called with true.
     */
    private void setEnable(boolean editable) {

        edtPart.setEnabled(editable);
        edtDesc.setEnabled(editable);
        edtPrice.setEnabled(editable);
        edtQty.setEnabled(editable);

        edtDesc.setFocusable(editable);
        edtPrice.setFocusable(editable);
        edtQty.setFocusable(editable);
        edtPart.setFocusable(editable);

    }

    private void setTheme() {
        String theme = PreferenceData.getThemeColor();
        // Color.parseColor throws IllegalArgumentException if the stored theme string is not a
        // valid color.
        relStrip.setBackgroundColor(Color.parseColor(theme));
    }

    /**
     * Checks run in order and stop at the first failure, showing only that toast. Part number and
     * price may be left blank.
     */
    public boolean checkValidation() {
        if (edtDesc.getText().toString().trim().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter description");
            return false;
        }

        if (edtQty.getText().toString().trim().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter quantity");
            return false;
        }

        if (spinnerStatus.getSelectedPos() == -1) {
            MainFragmentActivity.toast(getActivity(), "Please select status");
            return false;
        }

        return true;
    }

    public void saveToDatabase() {

        // Edit mode keeps the record's existing queue id so the row refers to the same order. Add
        // mode draws a fresh random id that is not yet in the table.
        String partOrderQueueId = (clsJobPartsOrder == null ? "" + generateUniqueId() : clsJobPartsOrder.getPartOderQueueId());
        ContentValues values = new ContentValues();
        values.put("PartOrderQueueId", partOrderQueueId);
        // A blank part number is stored as an empty string rather than as the untrimmed text.
        values.put("PartNumber", Utility.isNotEmpty(edtPart.getText().toString()) ? edtPart.getText().toString().trim() : "");
        values.put("OrderQuantity", edtQty.getText().toString().trim());
        values.put("Description", edtDesc.getText().toString().trim());
        values.put("Retail", edtPrice.getText().toString().trim());
        values.put("OrderStatus", Utility.filter(orderStatus));

        values.put("JobId", jobId);

        // Creation columns are written only for new orders; edits leave the created fields as they
        // are.
        if (clsJobPartsOrder == null) {
            values.put("IsNew", true);
            values.put("CreatedBy", PreferenceData.getUserId());
            values.put("CreatedDate", Utility.getCurrentSyncDateTime());
        }
        // is_sync false marks the row as waiting to be synced. sync_date and sync_date_millis are
        // both derived from the single currentDate value, so the two agree.
        values.put("is_sync", false);
        String currentDate = Utility.getCurrentSyncDateTime();

        values.put("ModifiedBy", PreferenceData.getUserId());
        values.put("ModifiedDate", Utility.getCurrentSyncDateTime());

        values.put("sync_date", currentDate);
        values.put("sync_date_millis", Utility.getCurrentSyncMillis(currentDate));

        // inserting into table
        QueryDatabase.getInstance().openDb();
        QueryDatabase.getInstance().insertToPartOrdersQueueTable(values);
        QueryDatabase.getInstance().closeDb();

        // The parts order list is found by its simple class name as tag. If it is present, its
        // list and total are reloaded so the saved row shows without leaving the screen.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(JobPartsOrderFragment.class.getSimpleName());
        if (fragment != null) {
            JobPartsOrderFragment jobPartsOrderFragment = (JobPartsOrderFragment) fragment;
            jobPartsOrderFragment.setAdapter();
            jobPartsOrderFragment.setTotal();
        }
        if (clsJobPartsOrder == null) {
            MainFragmentActivity.toast(getActivity(), "Part order added successfully");
        } else {
            MainFragmentActivity.toast(getActivity(), "Part order updated successfully");
        }

        // Broadcasts the notify action with "part_order_queue" as the message extra, naming the
        // queue that just changed.
        getActivity().sendBroadcast(new Intent("com.app.scc.NOTIFY_SERVICE").putExtra("message", "part_order_queue"));

        dismiss();
    }

    /**
     * Generating random id and check if it already exists.
     */
    private int generateUniqueId() {
        // Draws a value from 0 to Integer.MAX_VALUE - 2. If PartOrdersQueue already has that
        // PartOrderQueueId, the method calls itself to draw again, and it returns the first unused
        // value.
        Random random = new Random();
        int id = Utility.getInt("" + random.nextInt(Integer.MAX_VALUE - 1));
        if (QueryDatabase.getInstance().checkIdExists("PartOrdersQueue", "PartOrderQueueId", String.valueOf(id))) {
            return generateUniqueId();
        } else {
            return id;
        }
    }

    public ClsJobPartsOrder getClsJobPartsOrder() {
        return clsJobPartsOrder;
    }

    /**
     * A null argument is ignored and any earlier record is kept. A clone is stored, so later
     * changes to the caller's object do not shift the baseline that isChanged compares against. If
     * cloning is not supported, the caller's object itself is kept. This must be called before
     * onActivityCreated for setData to prefill the fields.
     */
    public void setClsJobPartsOrder(ClsJobPartsOrder clsJobPartsOrder) {
        if (clsJobPartsOrder == null)
            return;

        try {
            this.clsJobPartsOrder = (ClsJobPartsOrder) clsJobPartsOrder.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            this.clsJobPartsOrder = clsJobPartsOrder;
        }
    }

    @Override
    public void onItemSelected(Object selectedValue) {
        if (selectedValue == null)
            return;

        if (selectedValue instanceof ClsKeyValue) {
            orderStatus = ((ClsKeyValue) selectedValue).getKey();
        }
    }

    /**
     * In edit mode, each trimmed field is compared with the record's value; for example, a stored
     * quantity "2" and a field "2 " count as unchanged. Status is compared as integers and only
     * while the spinner has a selection. In add mode, any non-empty field or any selected status
     * counts as a change. The null checks let this run before the views are bound.
     */
    public boolean isChanged() {

        if (clsJobPartsOrder != null) {
            if (edtPart != null && !edtPart.getText().toString().trim().equals(clsJobPartsOrder.getPartNo()))
                return true;
            else if (edtDesc != null && !edtDesc.getText().toString().trim().equals(clsJobPartsOrder.getDesc()))
                return true;
            else if (edtPrice != null && !edtPrice.getText().toString().trim().equals(clsJobPartsOrder.getPrice()))
                return true;
            else if (edtQty != null && !edtQty.getText().toString().trim().equals(clsJobPartsOrder.getQty()))
                return true;
            else if (spinnerStatus != null && spinnerStatus.getSelectedPos() >= 0 && Utility.getInt(spinnerStatus.getSelectedKey(), -1) != Utility.getInt(orderStatus, -1))
                return true;
        } else {
            if (edtPart != null && Utility.isNotEmpty(edtPart.getText().toString().trim()))
                return true;
            else if (edtDesc != null && Utility.isNotEmpty(edtDesc.getText().toString().trim()))
                return true;
            else if (edtPrice != null && Utility.isNotEmpty(edtPrice.getText().toString().trim()))
                return true;
            else if (edtQty != null && Utility.isNotEmpty(edtQty.getText().toString().trim()))
                return true;
            else if (spinnerStatus != null && spinnerStatus.getSelectedPos() >= 0)
                return true;
        }
        return false;
    }
}
