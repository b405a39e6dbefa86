/*
 * Shows a full-screen form for adding or editing one invoice part line of a job. The form is
 * filled from a ClsAccountJobParts passed in through setClsAccountJobParts, or left blank when
 * none is given. Static flags on ManageAccountingDetailsFragment steer it: isEnabled makes the
 * inputs read-only, isNewInvoice keeps the part in that fragment's in-memory listParts instead of
 * writing an InvoiceParts row, and isChanged is set after every save. Saving validates the form;
 * for a blank new part it first opens an options dialog that can also queue a tentative or
 * definite part order, and it finishes by calling the activity's goBack.
 */
package com.app.scc.fragmanageaccount;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsAccountJobParts;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomButton;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Random;

/**
 * One onClick serves the form's Save and Cancel buttons and the three options of the part dialog,
 * dispatched by view id.
 */
public class ManageAccountPartsDialogFragment extends Fragment implements View.OnClickListener, DatabaseTables {


    private static final String TAG = ManageAccountPartsDialogFragment.class.getSimpleName();

    private EditText edtDesc, edtQty, edtPrice, edtPartNo, edtPartInvoice, edtPartDistributor;

    private Button btnSave, btnCancel;
    private CustomSpinner spinnerPart;
    private RelativeLayout relStrip;
    /**
     * True only when setData found no part supplied and created an empty one; it decides whether
     * Save opens the options dialog and how isChanged compares the fields.
     */
    private boolean isNewPart = false;
    private ImageView img;

    private ClsAccountJobParts clsAccountJobParts;

    private String invoiceId;
    private String jobId;

    /**
     * Spinner data: empty when onViewCreated binds it, refilled by setData for an existing part.
     */
    private ArrayList<ClsKeyValue> listParts = new ArrayList<>();

    /**
     * Options dialog, built on the first Save of a new part and kept for reuse.
     */
    private Dialog dialog = null;
    /**
     * Values stored as OrderStatus in the order queue: 1 for definite, 2 for tentative; 3 means a
     * plain invoice line and never reaches that table.
     */
    private static final int IS_FROM_DEFINITE = 1;
    private static final int IS_FROM_TENTATIVE = 2;
    private static final int IS_FROM_NORMAL = 3;

    /**
     * The arguments bundle stays empty, so the part must be passed through its setter before
     * onActivityCreated calls setData, and invoiceId and jobId must be set before a save writes
     * them into rows.
     */
    public static ManageAccountPartsDialogFragment newInstance() {
        ManageAccountPartsDialogFragment fragment = new ManageAccountPartsDialogFragment();
        Bundle args = new Bundle();


        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_account_part, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
        edtPartNo = (EditText) view.findViewById(R.id.edtPartNo);

        img = (ImageView) view.findViewById(R.id.img);
        spinnerPart = (CustomSpinner) view.findViewById(R.id.spinnerPart);
        // Read-only mode comes from a static flag of the details fragment, read once here at view
        // creation.
        if (!ManageAccountingDetailsFragment.isEnabled)
            spinnerPart.setViewOnly();
        edtDesc = (EditText) view.findViewById(R.id.edtDesc);
        edtQty = (EditText) view.findViewById(R.id.edtQty);
        edtPrice = (EditText) view.findViewById(R.id.edtPrice);
        edtPartInvoice = (EditText) view.findViewById(R.id.edtPartInvoice);
        edtPartDistributor = (EditText) view.findViewById(R.id.edtPartDistributor);

        btnSave = (CustomButton) view.findViewById(R.id.btnSave);
        btnCancel = (CustomButton) view.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);


        // The selection callback is empty, so picking a spinner entry changes none of the text
        // fields.
        spinnerPart.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object selectedObject) {
            }
        });

        // Binds the still-empty list; setData later replaces it when an existing part is shown.
        spinnerPart.setData(listParts);
        spinnerPart.setDefaultSelection();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData must run first: it creates the part object that saveData and isChanged rely on,
        // and it writes into the views found in onViewCreated.
        setData();
        setEnable(ManageAccountingDetailsFragment.isEnabled);
        // Color.parseColor throws IllegalArgumentException if the stored theme colour string
        // cannot be parsed.
        setTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnSave:
                  onClickBtnSave();


                break;
            case R.id.btnCancel:
                ((MainFragmentActivity) getActivity()).goBack();

                break;
            // Each dialog option dismisses the dialog before saving, because saveData ends by
            // calling goBack.
            case R.id.txtAddInvoice:
                closeDialog();
                saveData(IS_FROM_NORMAL);

                break;
            case R.id.txtTentativeOrder:
                closeDialog();

                saveData(IS_FROM_TENTATIVE);

                break;
            case R.id.txtDefiniteOrder:
                closeDialog();
                saveData(IS_FROM_DEFINITE);

                break;


            default:
                break;
        }

    }

    /**
     * Only description and quantity are required; price, part number, part invoice and distributor
     * may be blank. Checks stop at the first failure, so only one toast is shown.
     */
    public boolean checkValidation() {
        if (edtDesc.getText().toString().trim().length() == 0) {

            MainFragmentActivity.toast(getActivity(), "Please enter description");
            return false;
        } else if (edtQty.getText().toString().trim().length() == 0) {

            MainFragmentActivity.toast(getActivity(), "Please enter quantity");
            return false;
        }


        return true;
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * A part being added does not save straight away. The options dialog decides whether an
     * order-queue row is also written. A part opened again, even one still marked new, always
     * saves as a plain invoice line.
     */
    public void onClickBtnSave() {
        if (!checkValidation())
            return;

        if (isNewPart) {
            if (dialog == null) {
                dialog = intializeDialog();
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            saveData(IS_FROM_NORMAL);
        }
    }

    @NonNull
    private Dialog intializeDialog() {
        Dialog dialog;
        dialog = new Dialog(getActivity(),

                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_part_options);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        dialog.findViewById(R.id.txtAddInvoice).setOnClickListener(ManageAccountPartsDialogFragment.this);
        dialog.findViewById(R.id.txtTentativeOrder).setOnClickListener(ManageAccountPartsDialogFragment.this);
        dialog.findViewById(R.id.txtDefiniteOrder).setOnClickListener(ManageAccountPartsDialogFragment.this);

        return dialog;
    }


    private void setData() {

        // With no part supplied, a blank new one is created and the form and spinner are left
        // empty.
        if (clsAccountJobParts == null) {
            clsAccountJobParts = new ClsAccountJobParts();
            clsAccountJobParts.setNew(true);
            isNewPart = true;
            return;
        }

        edtDesc.setText(clsAccountJobParts.getDesc());

        edtPrice.setText(clsAccountJobParts.getPrice());
        edtQty.setText(clsAccountJobParts.getQty());
        edtPartNo.setText(clsAccountJobParts.getPartNo());
        edtPartInvoice.setText(clsAccountJobParts.getPartInvoice());
        edtPartDistributor.setText(clsAccountJobParts.getPartDistributor());
        // The spinner then holds a "Select" entry keyed "0" plus the edited part keyed by its
        // invoicePartId and labelled by its part number. That key is then selected.
        listParts.clear();
        listParts.add(0, new ClsKeyValue("0", "Select"));

        listParts.add(new ClsKeyValue(clsAccountJobParts.getInvoicePartId(), clsAccountJobParts.getPartNo()));
        spinnerPart.setData(listParts);
        spinnerPart.setSelectedKey(clsAccountJobParts.getInvoicePartId());
        spinnerPart.setSelection();


    }

    /**
     * Disables each input and the spinner and removes focus from the text fields; the Save and
     * Cancel buttons are not touched.
     */
    private void setEnable(boolean isEnable) {


        edtPartNo.setEnabled(isEnable);
        spinnerPart.setEnabled(isEnable);
        edtDesc.setEnabled(isEnable);
        edtPrice.setEnabled(isEnable);
        edtQty.setEnabled(isEnable);
        edtPartInvoice.setEnabled(isEnable);
        edtPartDistributor.setEnabled(isEnable);
        edtDesc.setFocusable(isEnable);
        edtPartNo.setFocusable(isEnable);

        edtPrice.setFocusable(isEnable);
        edtQty.setFocusable(isEnable);
        edtPartInvoice.setFocusable(isEnable);
        edtPartDistributor.setFocusable(isEnable);



    }


    /**
     * orderStatus is IS_FROM_NORMAL, IS_FROM_TENTATIVE or IS_FROM_DEFINITE. The last two
     * also queue a part order, but only for a new part.
     */
    private void saveData(int orderStatus) {


        // Every field is trimmed and kept as text, so a quantity typed as " 3 " is stored as "3".
        String partNo = edtPartNo.getText().toString().trim();
        String desc = edtDesc.getText().toString().trim();
        String price = edtPrice.getText().toString().trim();
        String qty = edtQty.getText().toString().trim();
        String partInvoice = edtPartInvoice.getText().toString().trim();
        String partDistributor = edtPartDistributor.getText().toString().trim();
        // An empty invoicePartId marks a part that has never been given an id.
        String invoicePartId = Utility.filter(clsAccountJobParts.getInvoicePartId());

        // While the invoice itself is new, no InvoiceParts row is written; the part exists only in
        // the details fragment's list. A part that already has an id is not added to that list
        // again.
        if (ManageAccountingDetailsFragment.isNewInvoice) {
            if (invoicePartId.length() == 0) {
                Fragment fragment = ((MainFragmentActivity) getActivity())
                        .getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
                if (fragment != null) {
                    ((ManageAccountingDetailsFragment) fragment).listParts.add(clsAccountJobParts);
                }
                invoicePartId = "" + generateUniqueId("InvoiceParts", "invoicePartId");

            }

            clsAccountJobParts.setInvoicePartId("" + invoicePartId);
            clsAccountJobParts.setDesc(desc);
            clsAccountJobParts.setPartNo(partNo);
            clsAccountJobParts.setPrice(price);

            clsAccountJobParts.setQty(qty);
            clsAccountJobParts.setPartInvoice(partInvoice);
            clsAccountJobParts.setPartDistributor(partDistributor);
            // Every part of a new invoice is marked new, so any of them can still queue an order
            // below.
            clsAccountJobParts.setNew(true);


        } else {

            // On an existing invoice, a part with no id gets a fresh one and is flagged new.
            if (invoicePartId.length() == 0) {
                invoicePartId = "" + generateUniqueId("InvoiceParts", "invoicePartId");
                clsAccountJobParts.setNew(true);
            }


            ContentValues contentValues = new ContentValues();
            contentValues.put("invoicePartId", invoicePartId);
            contentValues.put("InvoiceId", invoiceId);
            contentValues.put("PartNumber", partNo);
            contentValues.put("Description", desc);
            contentValues.put("Quantity", qty);
            contentValues.put("PartInvoiceNumber", "");
            contentValues.put("PartsDistributorNumber", "");
            contentValues.put("JobId", jobId);

            contentValues.put("Price", price);
            // These two puts replace the empty strings put above under the same keys, so the typed
            // values are what get stored.
            contentValues.put("PartInvoiceNumber", partInvoice);
            contentValues.put("PartsDistributorNumber", partDistributor);


            // IsNew is put only when true; otherwise the key is left out of the row.
            if (clsAccountJobParts.isNew())
                contentValues.put("IsNew", true);


            // Each save records the current user and time as both creator and modifier, with
            // is_sync false plus sync_date and sync_date_millis taken at this moment.
            String syncDateTime = Utility.getCurrentSyncDateTime();
            contentValues.put("CreatedBy", PreferenceData.getUserId());
            contentValues.put("CreatedDate", Utility.getCurrentSyncDateTime());
            contentValues.put("ModifiedBy", PreferenceData.getUserId());
            contentValues.put("ModifiedDate", Utility.getCurrentSyncDateTime());
            contentValues.put("is_sync", false);
            contentValues.put("sync_date", syncDateTime);
            contentValues.put("sync_date_millis", System.currentTimeMillis());


            // The database is opened for this single insert and closed right after it.
            QueryDatabase.getInstance().openDb();
            QueryDatabase.getInstance().insertToInvoicePartsTable(contentValues);
            QueryDatabase.getInstance().closeDb();
        }
        // An order-queue row is written only for a part marked new and a tentative or definite
        // choice. Example: a blank new part saved with Definite writes OrderStatus 1; the same
        // part saved with Add Invoice writes no queue row.
        if (clsAccountJobParts.isNew() && (orderStatus == IS_FROM_TENTATIVE
                || orderStatus == IS_FROM_DEFINITE)) {

            Utility.log("orderStatus :: " + orderStatus);
            ContentValues contentValues = new ContentValues();

            // The queue id is drawn against PartOrdersQueue's own id column, separately from the
            // part's invoicePartId.
            contentValues.put("PartOrderQueueId", "" + generateUniqueId("PartOrdersQueue", "PartOrderQueueId"));
            contentValues.put("PartNumber", partNo);
            contentValues.put("Description", desc);
            contentValues.put("OrderQuantity", qty);
            // Price is stored as Retail and quantity as OrderQuantity in this table.
            contentValues.put("Retail", price);
            contentValues.put("JobId", jobId);

            contentValues.put("OrderStatus", orderStatus);
            String syncDateTime = Utility.getCurrentSyncDateTime();
            contentValues.put("IsNew", true);
            contentValues.put("CreatedBy", PreferenceData.getUserId());
            contentValues.put("CreatedDate", Utility.getCurrentSyncDateTime());
            contentValues.put("ModifiedBy", PreferenceData.getUserId());
            contentValues.put("ModifiedDate", Utility.getCurrentSyncDateTime());
            contentValues.put("is_sync", false);
            contentValues.put("sync_date", syncDateTime);
            contentValues.put("sync_date_millis", System.currentTimeMillis());

            QueryDatabase.getInstance().openDb();
            QueryDatabase.getInstance().insertToPartOrdersQueueTable(contentValues);
            QueryDatabase.getInstance().closeDb();
        }
        // Set on every save path, whichever branch ran above.
        ManageAccountingDetailsFragment.isChanged = true;


        MainFragmentActivity.toast(getActivity(), getString(R.string.part_saved_successfully));
        ((MainFragmentActivity) getActivity()).goBack();
    }

    public void checkAndOpen() {

    }


    private void setTheme() {
        String themeColor = PreferenceData.getThemeColor();
        relStrip.setBackgroundColor(Color.parseColor(themeColor));
    }


    public ClsAccountJobParts getClsAccountJobParts() {
        return clsAccountJobParts;
    }

    /**
     * If this is never called, setData replaces the null with a blank new part.
     */
    public void setClsAccountJobParts(ClsAccountJobParts clsAccountJobParts) {
        this.clsAccountJobParts = clsAccountJobParts;
    }


    // Picks random ids until one is not yet used in the given table's id column
    private int generateUniqueId(String table, String column) {
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to 2147483645. The recursive retry below ends
        // only when an id not present in that column is drawn.
        int id = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));
        // On a collision the method calls itself and draws a new random value; each draw needs one
        // database lookup.
        boolean isExists = QueryDatabase.getInstance().checkIdExists(table, column, String.valueOf(id));
        if (isExists) {
            return generateUniqueId(table, column);
        } else {
            return id;
        }

    }

    public String getInvoiceId() {
        return invoiceId;
    }

    /**
     * Written as InvoiceId into each InvoiceParts row saved for an existing invoice.
     */
    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getJobId() {
        return jobId;
    }

    /**
     * Written as JobId into both InvoiceParts and PartOrdersQueue rows.
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * For a new part, returns true when any of the six fields holds non-blank text. For an
     * existing part, returns true when any trimmed field differs from the stored value passed
     * through Utility.filter; for example, a stored quantity "2" edited to "3" returns true at the
     * quantity check. The null checks make it return false before the views exist.
     */
    public boolean isChanged() {

        if (isNewPart) {
            if (edtDesc != null && Utility.isNotEmpty(edtDesc.getText().toString().trim())) {
                return true;
            } else if (edtPrice != null && Utility.isNotEmpty(edtPrice.getText().toString().trim())) {
                return true;
            } else if (edtQty != null && Utility.isNotEmpty(edtQty.getText().toString().trim())) {
                return true;
            } else if (edtPartNo != null && Utility.isNotEmpty(edtPartNo.getText().toString().trim())) {
                return true;
            } else if (edtPartInvoice != null && Utility.isNotEmpty(edtPartInvoice.getText().toString().trim())) {
                return true;
            } else if (edtPartDistributor != null && Utility.isNotEmpty(edtPartDistributor.getText().toString().trim())) {
                return true;
            }
        } else {
            if (edtDesc != null && !edtDesc.getText().toString().trim().equals(Utility.filter(clsAccountJobParts.getDesc())))
                return true;
            else if (edtPrice != null && !edtPrice.getText().toString().trim().equals(Utility.filter(clsAccountJobParts.getPrice())))
                return true;
            else if (edtQty != null && !edtQty.getText().toString().trim().equals(Utility.filter(clsAccountJobParts.getQty())))
                return true;
            else if (edtPartNo != null && !edtPartNo.getText().toString().trim().equals(Utility.filter(clsAccountJobParts.getPartNo())))
                return true;
            else if (edtPartInvoice != null && !edtPartInvoice.getText().toString().trim().equals(Utility.filter(clsAccountJobParts.getPartInvoice())))
                return true;
            else if (edtPartDistributor != null && !edtPartDistributor.getText().toString().trim().equals(Utility.filter(clsAccountJobParts.getPartDistributor())))
                return true;
        }
        return false;
    }
}
