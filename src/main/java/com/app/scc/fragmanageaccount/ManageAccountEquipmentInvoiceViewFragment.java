/*
 * Shows one invoice equipment record for accounting and, when the host sets it editable, lets the
 * user change and save it. setEditable and setInvoiceEquipId must be called before the view is
 * built, because onViewCreated and onActivityCreated read them to lock the widgets and load the
 * record. setData takes the record from one of two places. When the static
 * ManageAccountingDetailsFragment.isNewInvoice flag is set, it comes from the equipment list held
 * by that fragment; otherwise it comes from QueryDatabase, and it is then copied into the widgets.
 * Saving checks the two required spinners, then either updates that in-memory record or passes a
 * row of ContentValues to QueryDatabase, and finally flags
 * ManageAccountingDetailsFragment.isChanged, sends a broadcast and navigates back. isChanged
 * compares the widgets against the loaded record.
 */
package com.app.scc.fragmanageaccount;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.cache.ImageLoader;
import com.app.scc.cache.RoundedImageBuilder;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.dialog.DatePickerFragment;
import com.app.scc.enums.MyEnum;
import com.app.scc.interfaces.DateChooserInterface;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsEquipment;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.ui.ImageViewProgress;
import com.app.scc.utility.ImageFilePath;
import com.app.scc.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * @description : Manage Equipment View For Accounting Data
 */
public class ManageAccountEquipmentInvoiceViewFragment extends Fragment implements View.OnClickListener, DatabaseTables {
    private static final String TAG = ManageAccountEquipmentInvoiceViewFragment.class.getSimpleName();
    private TextView txtExpires, txtPurchase, txtAttachmentName, txtHintImageChange;
    private EditText edtDealer, edtModel, edtMfg, edtLocation, edtFilterType,
            edtSize, edtQuantity, edtNote, edtEsaRefNo, edtSerial;
    private ImageView imgAttach;
    private Button btnSave, btnCancel;
    private ImageViewProgress imgDisplay;
    private CheckBox checkHasEsa;
    private LinearLayout linearSaveCancel, linearESA, linearImage;
    private CustomSpinner spinnerType, spinnerApplianceType, spinnerBrand;
    /**
     * Spinner sources. onCreate inserts a "Select" entry with key "0" at index 0 of each list, so
     * position 0 means no real choice.
     */
    private ArrayList<ClsKeyValue> listEqpType = new ArrayList<>();
    private ArrayList<ClsKeyValue> listApplianceType = new ArrayList<>();
    private ArrayList<ClsKeyValue> listBrand = new ArrayList<>();
    private ImageLoader imageLoader;
    /**
     * Request code passed to startActivityForResult in openFilePicker and matched in
     * onResultFromActivity; results with any other code are ignored.
     */
    public static final int PICKFILE_REQUEST_CODE = 101;
    /**
     * attachPath holds the current attachment: an http URL or a local path from the record, a
     * local path from the picker, or an empty string after Remove Image. A null invoiceEquipId
     * makes saveDataToDatabase treat the record as new and generate an id.
     */
    private String attachPath, invoiceEquipId, custId, jobId, invoiceId;
    /**
     * isEditable must be set before the view is created. A successful image pick sets
     * isImageChanged and clears isRemoved, Remove Image sets isRemoved, and saveDataToDatabase
     * reads both flags to decide IsRemoved.
     */
    private boolean isEditable = false, expiresChanged = false, purchaseChanged = false, isImageChanged = false, isRemoved = false;
    /**
     * Record being shown. It is null until setData runs, and it stays null when the details
     * fragment cannot be found for a new invoice or the database returns nothing.
     */
    private ClsEquipment clsEquipment;
    private boolean enabled = false;
    private int pos = -1;
    /**
     * calExpires and calPurchase follow the user's picks. The Temp copies keep the loaded values,
     * so isChanged can compare the labels against them.
     */
    private Calendar calExpires = Calendar.getInstance(), calExpiresTemp, calPurchase, calPurchaseTemp;

    /**
     * All four calendars start at the current day with hour, minute and second cleared. When the
     * record has no expiry date, the label therefore shows today's date, and that date is what
     * gets saved.
     */
    public ManageAccountEquipmentInvoiceViewFragment() {
        super();
        calExpires.set(Calendar.HOUR_OF_DAY, 0);
        calExpires.set(Calendar.MINUTE, 0);
        calExpires.set(Calendar.SECOND, 0);

        calExpiresTemp = Calendar.getInstance();
        calExpiresTemp.set(Calendar.HOUR_OF_DAY, 0);
        calExpiresTemp.set(Calendar.MINUTE, 0);
        calExpiresTemp.set(Calendar.SECOND, 0);

        calPurchase = Calendar.getInstance();
        calPurchase.set(Calendar.HOUR_OF_DAY, 0);
        calPurchase.set(Calendar.MINUTE, 0);
        calPurchase.set(Calendar.SECOND, 0);

        calPurchaseTemp = Calendar.getInstance();
        calPurchaseTemp.set(Calendar.HOUR_OF_DAY, 0);
        calPurchaseTemp.set(Calendar.MINUTE, 0);
        calPurchaseTemp.set(Calendar.SECOND, 0);
    }

    /**
     * Builds the spinner sources once per instance. listEqpType is cleared before it is refilled,
     * while the other two lists are replaced by fresh lists from QueryDatabase, so each list gets
     * the placeholder once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(getActivity());
        listEqpType.clear();
        listEqpType.addAll(MyEnum.getEqpTypeList());
        listEqpType.add(0, new ClsKeyValue("0", "Select"));
        listApplianceType = QueryDatabase.getInstance().getAppliancesList();
        listApplianceType.add(0, new ClsKeyValue("0", "Select"));
        listBrand = QueryDatabase.getInstance().getBrandList();
        listBrand.add(0, new ClsKeyValue("0", "Select"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mng_accounting_eqp_invoice_view, container, false);
    }

    /**
     * Binds widgets and wires listeners. isEditable is read only here and in onActivityCreated, so
     * changing it later does not relock the spinners or toggle the save bar.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerApplianceType = (CustomSpinner) view.findViewById(R.id.spinnerApplianceType);
        spinnerBrand = (CustomSpinner) view.findViewById(R.id.spinnerBrand);
        spinnerType = (CustomSpinner) view.findViewById(R.id.spinnerType);

        if (!isEditable) {
            spinnerApplianceType.setViewOnly();
            spinnerBrand.setViewOnly();
            spinnerType.setViewOnly();
        }

        edtMfg = (EditText) view.findViewById(R.id.edtMfg);
        edtLocation = (EditText) view.findViewById(R.id.edtLocation);
        edtFilterType = (EditText) view.findViewById(R.id.edtFilterType);
        txtExpires = (TextView) view.findViewById(R.id.txtExpires);
        txtExpires.setOnClickListener(this);
        txtPurchase = (TextView) view.findViewById(R.id.txtPurchase);
        txtPurchase.setOnClickListener(this);
        edtSize = (EditText) view.findViewById(R.id.edtSize);
        edtQuantity = (EditText) view.findViewById(R.id.edtQuantity);
        edtDealer = (EditText) view.findViewById(R.id.edtDealer);
        checkHasEsa = (CheckBox) view.findViewById(R.id.checkHasEsa);
        checkHasEsa.setOnClickListener(this);
        edtEsaRefNo = (EditText) view.findViewById(R.id.edtEsaRefNo);
        edtModel = (EditText) view.findViewById(R.id.edtModel);
        edtNote = (EditText) view.findViewById(R.id.edtNote);
        edtSerial = (EditText) view.findViewById(R.id.edtSerial);
        linearESA = (LinearLayout) view.findViewById(R.id.linearESA);
        // The ESA block starts hidden but keeps its space; setData and the checkbox click reveal
        // it.
        linearESA.setVisibility(View.INVISIBLE);
        linearSaveCancel = (LinearLayout) view.findViewById(R.id.linearSaveCancel);
        if (isEditable) {
            linearSaveCancel.setVisibility(View.VISIBLE);
        } else {
            linearSaveCancel.setVisibility(View.GONE);
        }
        imgAttach = (ImageView) view.findViewById(R.id.imgAttach);
        imgAttach.setOnClickListener(this);
        linearImage = (LinearLayout) view.findViewById(R.id.linearImage);
        linearImage.setOnClickListener(this);
        txtAttachmentName = (TextView) view.findViewById(R.id.txtAttachmentName);
        txtAttachmentName.setOnClickListener(this);
        txtHintImageChange = (TextView) view.findViewById(R.id.txtHintImageChange);

        if (!isEditable) {
            txtHintImageChange.setVisibility(View.GONE);
        }

        // The default gallery drawable stays shown unless setData finds an attachment path to
        // load.
        imgDisplay = (ImageViewProgress) view.findViewById(R.id.imgDisplay);
        imgDisplay.setImageResource(R.drawable.ic_gallery_default);
        imgDisplay.showImage(true);
        imgDisplay.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Type selection has no side effect; its key is read directly at save time.
        spinnerType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {
            }
        });
        spinnerType.setData(listEqpType);
        spinnerType.setDefaultSelection();

        // Keeps the record's appliance type value in step with the spinner. The key itself reaches
        // ApplianceTypeId only when saving.
        spinnerApplianceType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {
                if (clsEquipment != null) {
                    clsEquipment.setApplianceType(((ClsKeyValue) item).getValue().toString());
                }
            }
        });
        spinnerApplianceType.setData(listApplianceType);
        spinnerApplianceType.setDefaultSelection();

        // Same as above for the brand value; the brand key is written only on save.
        spinnerBrand.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {
                if (clsEquipment != null) {
                    clsEquipment.setBrand(((ClsKeyValue) item).getValue().toString());
                }
            }
        });
        spinnerBrand.setData(listBrand);
        spinnerBrand.setDefaultSelection();

    }

    /**
     * Runs after the view is bound, so setEnabled and setData can reach every widget. Enabling
     * comes first, and setData only fills values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEnabled(isEditable);
        setData();
    }

    /**
     * Both casts require the host activity to be a MainFragmentActivity and throw
     * ClassCastException otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Equipment");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * Resolves clsEquipment and copies it into the widgets, spinners, ESA block, dates and
     * attachment preview.
     */
    private void setData() {
        // Called before the record is resolved, so the date labels are filled with defaults even
        // when the method returns early below.
        setExpires();
        setPurchase();

        if (ManageAccountingDetailsFragment.isNewInvoice) {
            Fragment fragment = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                ManageAccountingDetailsFragment manageAccountingDetailsFragment = (ManageAccountingDetailsFragment) fragment;
                // A new invoice has nothing stored yet, so the record is matched by custEquipId,
                // ignoring case, in the details fragment's list. When nothing matches, the record
                // is an empty ClsEquipment; a null invoiceEquipId never matches, so it also yields
                // a blank record.
                for (ClsEquipment clsEqp : manageAccountingDetailsFragment.listEquipment) {
                    if (clsEqp.getCustEquipId().equalsIgnoreCase(invoiceEquipId)) {
                        clsEquipment = clsEqp;
                        break;
                    }
                }
                if (clsEquipment == null) {
                    clsEquipment = new ClsEquipment();
                }
            }
        } else {
            clsEquipment = QueryDatabase.getInstance().getInvoiceEquipmentDetailsForAccountingData(invoiceEquipId);
        }

        // Null when the details fragment was not found or the database had no row. The widgets
        // then keep their defaults.
        if (clsEquipment == null) {
            return;
        }

        spinnerType.setSelectedKey(clsEquipment.getTypeId());
        spinnerType.setSelection();
        spinnerApplianceType.setSelectedKey(clsEquipment.getApplianceTypeId());
        spinnerApplianceType.setSelection();
        spinnerBrand.setSelectedKey(clsEquipment.getBrandId());
        spinnerBrand.setSelection();
        edtLocation.setText(clsEquipment.getLocation());
        edtFilterType.setText(clsEquipment.getFilterType());
        edtSize.setText(clsEquipment.getSize());
        edtQuantity.setText(clsEquipment.getQuantity());
        edtDealer.setText(clsEquipment.getDealer());
        edtModel.setText(clsEquipment.getModel());
        edtNote.setText(clsEquipment.getNote());
        edtMfg.setText(clsEquipment.getMfg());
        edtSerial.setText(clsEquipment.getSerial());
        checkHasEsa.setChecked(clsEquipment.isHasESA());
        if (clsEquipment.isHasESA()) {
            linearESA.setVisibility(View.VISIBLE);
        } else {
            linearESA.setVisibility(View.INVISIBLE);
        }
        edtEsaRefNo.setText(clsEquipment.getEsaRefNo());

        // Repeated now that clsEquipment is set, so the stored dates replace the defaults in both
        // the labels and the Temp baselines.
        setExpires();
        setPurchase();
        setImageName(clsEquipment.getAttachment());
        // A value starting with "http" is loaded as a URL, and anything else as a local file. An
        // empty value loads nothing, so the default image stays.
        attachPath = Utility.filter(clsEquipment.getAttachmentUrl());
        if (attachPath.length() != 0) {
            if (attachPath.startsWith("http")) {
                imageLoader.displayImageFromUrl(attachPath, imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0), 0);
            } else {
                imageLoader.displayImageFromSdPath(new File(attachPath), imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0));
            }
        }
    }

    /**
     * Guarded so that a call made while no view is bound does nothing.
     */
    private void setImageName(String path) {
        if (txtAttachmentName != null) {
            txtAttachmentName.setText(Utility.filter(path));
        }
    }

    /**
     * Parses the stored expiry as yyyy-MM-dd'T'HH:mm:ss. A result of 0, which a null record always
     * gives, leaves both calendars as they are, so the label shows their current value: today's
     * date on first load.
     */
    private void setExpires() {
        long expires = clsEquipment == null ? 0 : Utility.convertDateToMillis(clsEquipment.getExpires(), "yyyy-MM-dd'T'HH:mm:ss");

        if (expires != 0) {
            calExpires.setTimeInMillis(expires);
            calExpiresTemp.setTimeInMillis(expires);
        }

        String date = Utility.convertMillisToDate(calExpires.getTimeInMillis(), "dd MMM yyyy");
        txtExpires.setText(date);
    }

    /**
     * Unlike setExpires, a missing purchase date leaves the label empty. saveDataToDatabase and
     * isChanged treat that empty text as "no purchase date".
     */
    private void setPurchase() {
        long purchase = clsEquipment == null ? 0 : Utility.convertDateToMillis(clsEquipment.getPurchase(), "yyyy-MM-dd'T'HH:mm:ss");

        if (purchase != 0) {
            calPurchase.setTimeInMillis(purchase);
            calPurchaseTemp.setTimeInMillis(purchase);
            String date = Utility.convertMillisToDate(calPurchase.getTimeInMillis(), "dd MMM yyyy");
            txtPurchase.setText(date);
        } else {
            txtPurchase.setText("");
        }

    }

    /**
     * Toggles every input, including linearImage, whose click opens the image choices. The save
     * and cancel buttons are not touched here; onViewCreated sets their visibility.
     */
    private void setEnabled(boolean enabled) {
        spinnerApplianceType.setEnabled(enabled);
        edtMfg.setEnabled(enabled);
        spinnerBrand.setEnabled(enabled);
        edtLocation.setEnabled(enabled);
        spinnerType.setEnabled(enabled);
        edtFilterType.setEnabled(enabled);
        txtExpires.setEnabled(enabled);
        edtSize.setEnabled(enabled);
        txtPurchase.setEnabled(enabled);
        edtQuantity.setEnabled(enabled);
        edtDealer.setEnabled(enabled);
        checkHasEsa.setEnabled(enabled);
        edtEsaRefNo.setEnabled(enabled);
        edtModel.setEnabled(enabled);
        edtNote.setEnabled(enabled);
        edtSerial.setEnabled(enabled);
        linearImage.setEnabled(enabled);
    }

    public String getInvoiceEquipId() {
        return invoiceEquipId;
    }

    public void setInvoiceEquipId(String invoiceEquipId) {
        this.invoiceEquipId = invoiceEquipId;
    }


    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Dispatches clicks from the views registered in onViewCreated. A disabled view does not
     * deliver clicks, so in view-only mode the date labels and image area do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtExpires: {
                // The picked year, month and day are set on calExpires, whose time of day is
                // already cleared, and the label is redrawn as dd MMM yyyy. calExpiresTemp is left
                // alone as the baseline for isChanged.
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setDateChooserInterface(new DateChooserInterface() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day, int requestCode) {
                        expiresChanged = true;
                        if (calExpires == null) {
                            calExpires = Calendar.getInstance();
                            calExpires.set(Calendar.HOUR_OF_DAY, 0);
                            calExpires.set(Calendar.MINUTE, 0);
                            calExpires.set(Calendar.SECOND, 0);
                        }
                        calExpires.set(Calendar.YEAR, year);
                        calExpires.set(Calendar.MONTH, month);
                        calExpires.set(Calendar.DAY_OF_MONTH, day);
                        txtExpires.setText(Utility.convertMillisToDate(calExpires.getTimeInMillis(), "dd MMM yyyy"));
                    }

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day, int requestCode, boolean checkDate) {

                    }
                });
                ((MainFragmentActivity) getActivity()).showDialog(datePickerFragment);
            }
            break;
            case R.id.txtPurchase: {
                // Same flow as the expiry picker, applied to calPurchase; calPurchaseTemp keeps
                // the loaded value.
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setDateChooserInterface(new DateChooserInterface() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day, int requestCode) {
                        purchaseChanged = true;
                        if (calPurchase == null) {
                            calPurchase = Calendar.getInstance();
                            calPurchase.set(Calendar.HOUR_OF_DAY, 0);
                            calPurchase.set(Calendar.MINUTE, 0);
                            calPurchase.set(Calendar.SECOND, 0);
                        }
                        calPurchase.set(Calendar.YEAR, year);
                        calPurchase.set(Calendar.MONTH, month);
                        calPurchase.set(Calendar.DAY_OF_MONTH, day);
                        txtPurchase.setText(Utility.convertMillisToDate(calPurchase.getTimeInMillis(), "dd MMM yyyy"));
                    }

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day, int requestCode, boolean checkDate) {

                    }
                });
                ((MainFragmentActivity) getActivity()).showDialog(datePickerFragment);
            }
            break;
            case R.id.checkHasEsa:
                // Hiding the block keeps the typed reference number in the field, but
                // saveDataToDatabase drops it while the box is unchecked.
                if (((CheckBox) view).isChecked()) {
                    linearESA.setVisibility(View.VISIBLE);
                } else {
                    linearESA.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.linearImage:
                openChoiceDialog();
                break;
            case R.id.txtAttachmentName:
                break;
            // Leaves the screen without writing anything.
            case R.id.btnCancel:
                ((MainFragmentActivity) getActivity()).goBack();
                break;
            case R.id.btnSave:
                onClickBtnSave();
                break;
        }
    }

    /**
     * Returns without writing anything when checkValidation fails.
     */
    public void onClickBtnSave() {
        if (!checkValidation()) {
            return;
        }
        saveDataToDatabase();
    }


    /**
     * Appliance type and brand are required. Position 0 is the placeholder and -1 no selection (new
     * equipment), so a missing choice shows a toast and blocks the save.
     */
    private boolean checkValidation() {
        if (spinnerApplianceType.getSelectedPos() <= 0) {
            MainFragmentActivity.toast(getActivity(), "Please select appliance type");
            return false;
        }

        if (spinnerBrand.getSelectedPos() <= 0) {
            MainFragmentActivity.toast(getActivity(), "Please select brand");
            return false;
        }
        return true;
    }

    /**
     * Builds the row from the widgets and stores it. A new record gets a random id from
     * generateUniqueId, and an existing record reuses its custEquipId. An empty custEquipId is
     * only logged and stops the save, leaving the screen open.
     */
    private void saveDataToDatabase() {
        boolean isNewId = (invoiceEquipId == null);

        int newId = 0;
        String custEquipmentId = "";
        if (isNewId) {
            newId = generateUniqueId();
            custEquipmentId = "" + newId;
        } else {
            custEquipmentId = Utility.filter(clsEquipment.getCustEquipId());
            if (custEquipmentId.length() == 0) {
                Utility.log(TAG, "ERROR IN DATA, PLEASE CHECK...");
                return;
            }
        }
        Utility.log(TAG, "invoiceEquipId ?" + custEquipmentId);

        // These locals shadow the isRemoved field. The field, which Remove Image sets, is read
        // below as this.isRemoved.
        Boolean isActive = true, isNew = isNewId, isDeleted = false, isRemoved = false;
        String syncDate = Utility.getCurrentSyncDateTime();

        String path = attachPath;

        ContentValues cv = new ContentValues();
        cv.put("InvoiceEquipmentId", custEquipmentId);
        cv.put("InvoiceId", invoiceId);
        cv.put("BrandId", spinnerBrand.getSelectedKey());
        cv.put("ApplianceTypeId", spinnerApplianceType.getSelectedKey());
        // TypeId is optional, so the placeholder at position 0 is saved as an empty string. Brand
        // and appliance type need no such check because checkValidation already required them.
        cv.put("TypeId", spinnerType.getSelectedPos() > 0 ? spinnerType.getSelectedKey() : "");
        cv.put("HasESA", checkHasEsa.isChecked());
        // The reference number is kept only while the ESA box is checked, so text left in the
        // hidden field is not saved.
        cv.put("ESARefNo", checkHasEsa.isChecked() ? edtEsaRefNo.getText().toString().trim() : "");
        // ExpiresDate is always written from calExpires at midnight. An untouched label therefore
        // saves the date it shows, which is today by default.
        cv.put("ExpiresDate", Utility.convertMillisToDate(calExpires.getTimeInMillis(), "yyyy-MM-dd") + "T00:00:00");
        // PurchaseDate is added only when the label has text. The dd MMM yyyy label is reformatted
        // to yyyy-MM-dd followed by T00:00:00, the same shape that setPurchase parses.
        if (Utility.isNotEmpty(txtPurchase.getText().toString())) {
            cv.put("PurchaseDate", Utility.convertDateToFormat(txtPurchase.getText().toString().trim(), "dd MMM yyyy", "yyyy-MM-dd", false) + "T00:00:00");
        }
        cv.put("Dealer", edtDealer.getText().toString().trim());
        // Model and serial are upper-cased for the row; an empty field saves an empty string.
        cv.put("Model", Utility.isNotEmpty(edtModel.getText()) ? edtModel.getText().toString().trim().toUpperCase() : "");
        cv.put("Serial", Utility.isNotEmpty(edtSerial.getText()) ? edtSerial.getText().toString().trim().toUpperCase() : "");
        cv.put("MFG", edtMfg.getText().toString().trim());
        cv.put("Location", edtLocation.getText().toString().trim());
        cv.put("FilterType", edtFilterType.getText().toString().trim());
        cv.put("Size", edtSize.getText().toString().trim());
        cv.put("Quantity", edtQuantity.getText().toString().trim());
        cv.put("Notes", edtNote.getText().toString().trim());
        cv.put("IsActive", isActive);
        cv.put("Attachment", Utility.filter(txtAttachmentName.getText().toString().trim()));
        // AttachmentUrl is the full path or URL from attachPath, and it is empty after Remove
        // Image.
        cv.put("AttachmentUrl", Utility.filter(path));

        // New records save IsNew true and IsRemoved false. For an existing record, a picked image
        // sets isImageChanged, so IsRemoved is true while the picked path is non-empty; with no
        // pick, IsRemoved is false. A later Remove Image sets the field, which forces IsRemoved to
        // true whatever came before.
        if (isNewId) {
            cv.put("IsNew", isNew);
            cv.put("IsDeleted", isDeleted);
            cv.put("IsRemoved", isRemoved);
        } else {
            if (isImageChanged) {
                isRemoved = Utility.filter(path).length() != 0;
                cv.put("IsRemoved", isRemoved);
            } else {
                cv.put("IsRemoved", isRemoved);
            }
            if (this.isRemoved) {
                isRemoved = true;
                cv.put("IsRemoved", isRemoved);
            }
        }

        // The created and modified fields both take the current user and time on every save, new
        // or existing. is_sync is reset to false with fresh sync stamps.
        cv.put("CreatedBy", PreferenceData.getUserId());
        cv.put("CreatedDate", Utility.getCurrentSyncDateTime());
        cv.put("ModifiedBy", PreferenceData.getUserId());
        cv.put("ModifiedDate", Utility.getCurrentSyncDateTime());
        cv.put("is_sync", false);
        cv.put("sync_date", syncDate);
        cv.put("sync_date_millis", System.currentTimeMillis());

        // For an invoice not yet saved, only the in-memory record is updated and cv is not used.
        // The database is written only in the else branch.
        if (ManageAccountingDetailsFragment.isNewInvoice) {
            // A new record is added to listEquipment before its fields are filled. The list holds
            // the same object, so the setters below still reach the listed entry. An existing
            // record is already in that list from setData.
            if (isNewId) {
                Fragment fragment = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
                if (fragment != null) {
                    ManageAccountingDetailsFragment manageAccountingDetailsFragment = (ManageAccountingDetailsFragment) fragment;
                    manageAccountingDetailsFragment.listEquipment.add(clsEquipment);
                }
            }

            clsEquipment.setInvoiceId(invoiceId);
            clsEquipment.setApplianceTypeId(spinnerApplianceType.getSelectedKey());
            clsEquipment.setAttachment(Utility.filter(txtAttachmentName.getText().toString().trim()));
            clsEquipment.setAttachmentUrl(Utility.filter(path));
            clsEquipment.setBrandId(spinnerBrand.getSelectedKey());
            clsEquipment.setCreatedBy(PreferenceData.getUserId());
            clsEquipment.setCreatedDate(Utility.getCurrentSyncDateTime());
            clsEquipment.setCustEquipId(custEquipmentId);
            clsEquipment.setDealer(edtDealer.getText().toString().trim());
            clsEquipment.setEsaRefNo(checkHasEsa.isChecked() ? edtEsaRefNo.getText().toString().trim() : "");
            clsEquipment.setExpires(Utility.convertMillisToDate(calExpires.getTimeInMillis(), "yyyy-MM-dd") + "T00:00:00");
            clsEquipment.setFilterType(edtFilterType.getText().toString().trim());
            clsEquipment.setHasESA(checkHasEsa.isChecked());
            clsEquipment.setLocation(edtLocation.getText().toString().trim());
            clsEquipment.setMarkTransmit(clsEquipment.isMarkTransmit());
            clsEquipment.setMfg(edtMfg.getText().toString().trim());
            clsEquipment.setModel(edtModel.getText().toString().trim());
            clsEquipment.setModifiedBy(PreferenceData.getUserId());
            clsEquipment.setModifiedDate(Utility.getCurrentSyncDateTime());
            // Applies the same IsRemoved rule as the row above to the in-memory record.
            if (isNewId) {
                clsEquipment.setNew(isNew);
                clsEquipment.setRemoved(false);
            } else {
                if (isImageChanged) {
                    isRemoved = Utility.filter(path).length() != 0;
                    clsEquipment.setRemoved(isRemoved);
                } else {
                    clsEquipment.setRemoved(false);
                }
                if (this.isRemoved) {
                    clsEquipment.setRemoved(true);
                }
            }
            clsEquipment.setNote(edtNote.getText().toString().trim());
            if (Utility.isNotEmpty(txtPurchase.getText().toString())) {
                clsEquipment.setPurchase(Utility.convertDateToFormat(txtPurchase.getText().toString().trim(), "dd MMM yyyy", "yyyy-MM-dd", false) + "T00:00:00");
            }
            clsEquipment.setQuantity(edtQuantity.getText().toString().trim());
            clsEquipment.setSerial(edtSerial.getText().toString().trim());
            clsEquipment.setSize(edtSize.getText().toString().trim());
            clsEquipment.setSyncMillis("" + System.currentTimeMillis());
            clsEquipment.setSync(false);
            clsEquipment.setSyncDate(syncDate);
            clsEquipment.setTypeId(spinnerType.getSelectedPos() > 0 ? spinnerType.getSelectedKey() : "");
        } else {
            // The database is opened only for this insert and closed right after it.
            QueryDatabase.getInstance().openDb();
            QueryDatabase.getInstance().insertToInvoiceEquipmentsTable(cv);
            QueryDatabase.getInstance().closeDb();
        }

        // Runs for both branches. It flags the details screen as changed, broadcasts action
        // com.app.scc.NOTIFY_SERVICE with the message extra add_update_equipment, then leaves the
        // screen.
        ManageAccountingDetailsFragment.isChanged = true;
        MainFragmentActivity.toast(getActivity(), "Equipment saved successfully");
        Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
        intent.putExtra("message", "add_update_equipment");
        getActivity().sendBroadcast(intent);
        ((MainFragmentActivity) getActivity()).goBack();

    }

    private int generateUniqueCallPadId() {
        int id = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));
        boolean isCheckID = QueryDatabase.getInstance().checkIdExists("CallPadEquipments", "CallPadEquipmentId", String.valueOf(id));
        if (isCheckID) {
            return generateUniqueCallPadId();
        } else {
            return id;
        }
    }

    /**
     * Draws a random int from 0 to Integer.MAX_VALUE - 2 and converts it through a string with
     * Utility.getInt. It then calls itself again while InvoiceEquipments already has that
     * InvoiceEquipmentId. Being static, it needs no fragment instance.
     */
    public static int generateUniqueId() {
        int id = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));
        boolean isCheckID = QueryDatabase.getInstance().checkIdExists("InvoiceEquipments", "InvoiceEquipmentId", String.valueOf(id));
        if (isCheckID) {
            return generateUniqueId();
        } else {
            return id;
        }
    }

    /**
     * Choice 0 removes the attachment: it clears the path, sets isRemoved for the next save, and
     * hands the loader an empty file path with the default drawable as placeholder. Choice 1
     * starts the picker, whose outcome arrives in onResultFromActivity.
     */
    private void openChoiceDialog() {
        final String[] items = { "Remove Image", "Choose Image" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    attachPath = "";
                    setImageName(Utility.getFileName(attachPath));
                    Utility.log("Image File Path", "" + attachPath);
                    isRemoved = true;
                    imageLoader.displayImageFromSdPath(new File(attachPath), imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0));
                } else {
                    openFilePicker();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks any app that returns content for an image. When no app can handle it, the exception is
     * only logged and nothing changes.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, PICKFILE_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            Utility.log("tag", "No activity can handle picking a file. Showing alternatives.");
        }
    }

    /**
     * Forwards to onResultFromActivity, which does the handling and can also be called directly
     * with the same three values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onResultFromActivity(requestCode, resultCode, data);
    }

    /**
     * Acts only on PICKFILE_REQUEST_CODE with RESULT_OK and non-null data. A resolved path sets
     * isImageChanged and clears an earlier Remove Image. It then becomes attachPath and the label
     * text, and the preview loads from that local file.
     */
    public void onResultFromActivity(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICKFILE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    String path = null;
                    try {
                        // If resolving the URI throws, the error is only printed and path stays
                        // null. A pick without a path is ignored, as a cancelled pick is.
                        path = ImageFilePath.getPath(getActivity(), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (path == null) {
                        return;
                    }
                    isImageChanged = true;
                    isRemoved = false;
                    attachPath = path;
                    setImageName(Utility.getFileName(attachPath));
                    Utility.log("Image File Path", "" + path);
                    imageLoader.displayImageFromSdPath(new File(path), imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0));
                }
            }
        }
    }

    /**
     * @description : To check data is changed or not?
     */
    public boolean isChanged() {
        // With a loaded record, each widget is compared with its stored value, and the first
        // difference returns true. A spinner at position 0 is never reported as changed. Text is
        // trimmed before it is compared with the stored value passed through Utility.filter.
        if (clsEquipment != null) {
            if (spinnerApplianceType != null && spinnerApplianceType.getSelectedPos() != 0 && !spinnerApplianceType.getSelectedKey().equals(clsEquipment.getApplianceTypeId())) {
                return true;
            }
            if (spinnerBrand != null && spinnerBrand.getSelectedPos() != 0 && !spinnerBrand.getSelectedKey().equals(clsEquipment.getBrandId())) {
                return true;
            }
            if (edtModel != null && !edtModel.getText().toString().trim().equals(Utility.filter(clsEquipment.getModel()))) {
                return true;
            }
            if (edtSerial != null && !edtSerial.getText().toString().trim().equals(Utility.filter(clsEquipment.getSerial()))) {
                return true;
            }
            if (edtDealer != null && !edtDealer.getText().toString().trim().equals(Utility.filter(clsEquipment.getDealer()))) {
                return true;
            }
            if (spinnerType != null && spinnerType.getSelectedPos() != 0 && !spinnerType.getSelectedKey().equals(clsEquipment.getTypeId())) {
                return true;
            }
            if (edtNote != null && !edtNote.getText().toString().trim().equals(Utility.filter(clsEquipment.getNote()))) {
                return true;
            }
            // Expiry is compared as a dd MMM yyyy label against calExpiresTemp, which holds the
            // loaded date. Picking a different day and then the original day again therefore
            // counts as unchanged.
            if (txtExpires != null && !txtExpires.getText().toString().trim().equals(Utility.convertMillisToDate(calExpiresTemp.getTimeInMillis(), "dd MMM yyyy"))) {
                return true;
            }
            if (txtAttachmentName != null && !Utility.filter(txtAttachmentName.getText().toString().trim()).equals(Utility.filter(clsEquipment.getAttachment()))) {
                return true;
            }
            if (edtMfg != null && !edtMfg.getText().toString().trim().equals(Utility.filter(clsEquipment.getMfg()))) {
                return true;
            }
            if (edtLocation != null && !edtLocation.getText().toString().trim().equals(Utility.filter(clsEquipment.getLocation()))) {
                return true;
            }
            if (edtFilterType != null && !edtFilterType.getText().toString().trim().equals(Utility.filter(clsEquipment.getFilterType()))) {
                return true;
            }
            if (edtSize != null && !edtSize.getText().toString().trim().equals(Utility.filter(clsEquipment.getSize()))) {
                return true;
            }
            if (edtQuantity != null && !edtQuantity.getText().toString().trim().equals(Utility.filter(clsEquipment.getQuantity()))) {
                return true;
            }
            if (checkHasEsa != null && checkHasEsa.isChecked() != clsEquipment.isHasESA()) {
                return true;
            }
            // The stored purchase date is parsed again here to choose the comparison. A non-zero
            // value is checked against the calPurchaseTemp label.
            if (txtPurchase != null) {
                long purchase = Utility.convertDateToMillis(clsEquipment.getPurchase(), "yyyy-MM-dd'T'HH:mm:ss");
                Utility.log("tag", "Purchase  " + purchase + ">>" + txtPurchase.getText().toString().trim() + "===" + Utility.convertMillisToDate(calPurchaseTemp.getTimeInMillis(), "dd MMM yyyy"));
                if (purchase != 0) {
                    if (!txtPurchase.getText().toString().trim().equals(Utility.convertMillisToDate(calPurchaseTemp.getTimeInMillis(), "dd MMM yyyy"))) {
                        return true;
                    }
                } else {// If purchase any value typed by user than data is changed, otherwise no needed.
                    if (Utility.isNotEmpty(txtPurchase.getText().toString().trim())) {
                        return true;
                    }
                }
            }
        } else {
            // With no record, every widget is compared with its empty state. A non-placeholder
            // selection, any trimmed text, a checked ESA box, or an expiry label other than
            // calExpiresTemp's day (today, from the constructor) counts as entered data.
            if (spinnerApplianceType != null && spinnerApplianceType.getSelectedPos() != 0) {
                return true;
            }
            if (spinnerBrand != null && spinnerBrand.getSelectedPos() != 0) {
                return true;
            }
            if (edtModel != null && Utility.isNotEmpty(edtModel.getText().toString().trim())) {
                return true;
            }
            if (edtSerial != null && Utility.isNotEmpty(edtSerial.getText().toString().trim())) {
                return true;
            }
            if (edtDealer != null && Utility.isNotEmpty(edtDealer.getText().toString().trim())) {
                return true;
            }
            if (spinnerType != null && spinnerType.getSelectedPos() != 0) {
                return true;
            }
            if (edtNote != null && Utility.isNotEmpty(edtNote.getText().toString().trim())) {
                return true;
            }
            if (txtPurchase != null && Utility.isNotEmpty(txtPurchase.getText().toString().trim())) {
                return true;
            }
            if (txtAttachmentName != null && Utility.isNotEmpty(txtAttachmentName.getText().toString().trim())) {
                return true;
            }
            if (edtMfg != null && Utility.isNotEmpty(edtMfg.getText().toString().trim())) {
                return true;
            }
            if (edtLocation != null && Utility.isNotEmpty(edtLocation.getText().toString().trim())) {
                return true;
            }
            if (edtFilterType != null && Utility.isNotEmpty(edtFilterType.getText().toString().trim())) {
                return true;
            }
            if (edtSize != null && Utility.isNotEmpty(edtSize.getText().toString().trim())) {
                return true;
            }
            if (edtQuantity != null && Utility.isNotEmpty(edtQuantity.getText().toString().trim())) {
                return true;
            }
            if (checkHasEsa != null && checkHasEsa.isChecked()) {
                return true;
            }
            if (txtExpires != null && !txtExpires.getText().toString().trim().equals(Utility.convertMillisToDate(calExpiresTemp.getTimeInMillis(), "dd MMM yyyy"))) {
                return true;
            }
        }
        // Also reached when every view is still null, so a call before onViewCreated reports no
        // change.
        return false;
    }
}
