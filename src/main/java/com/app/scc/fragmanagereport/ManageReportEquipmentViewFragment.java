/*
 * Shows one customer equipment record in a form that is either read-only or editable, and in
 * editable mode saves it as a new or updated row in the local database. The host sets the
 * equipment id, customer id, job id and edit flag through the setters before the view is built,
 * because onViewCreated reads the edit flag and onActivityCreated disables fields and calls
 * setData, which loads the record through QueryDatabase and fills the spinners, texts, dates and
 * image. Clicks on every view go through one onClick switch to the date pickers, the image choice
 * dialog, save and cancel. An image pick passes through a runtime permission request and an
 * activity result, setting attachPath and two flags that saveDataToDatabase turns into the
 * IsRemoved column, while isChanged compares the current form with the loaded record or with an
 * empty form.
 */
package com.app.scc.fragmanagereport;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.app.scc.ui.permission.OnRequestPermission;
import com.app.scc.ui.permission.RequestPermission;
import com.app.scc.utility.ImageFilePath;
import com.app.scc.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * The fragment is its own click listener and permission listener, so view clicks are told apart by
 * view id and permission results by the key passed to RequestPermission.
 */
public class ManageReportEquipmentViewFragment extends Fragment implements View.OnClickListener,DatabaseTables,OnRequestPermission{

    private static final String TAG = ManageReportEquipmentViewFragment.class.getSimpleName();
    /**
     * Request code given to startActivityForResult in openFilePicker; onResultFromActivity acts
     * only on results that carry this code, and a host that forwards results must pass it
     * unchanged.
     */
    public static final int PICKFILE_REQUEST_CODE =101;

    /**
     * Each spinner gets a list whose index 0 is a "Select" entry with key "0", so a selected
     * position of 0 means nothing was chosen.
     */
    private CustomSpinner spinnerApplianceType, spinnerBrand, spinnerType;
    private CheckBox checkHasEsa;
    private EditText edtMfg,edtLocation,edtFilterType,edtSize,edtQuantity,edtDealer,edtEsaRefNo,edtModel,edtNote,edtSerial;
    private TextView txtExpires, txtPurchase,txtAttachmentName,txtHintImageChange;
    private Button btnSave, btnCancel;
    private LinearLayout linearESA, linearSaveCancel, linearImage;
    private ImageView imgAttach;
    private ImageViewProgress imgDisplay;

    /**
     * Null until setData finds a stored record; whether it is null picks the add or edit branch in
     * both saveDataToDatabase and isChanged.
     */
    private ClsEquipment clsEquipment;
    /**
     * Read by setData during onActivityCreated, so it must be set before the view is created; left
     * null, nothing is loaded and the form stays an empty add form.
     */
    private String custEqpId;
    private ArrayList<ClsKeyValue> listEqpType = new ArrayList<>();
    private ArrayList<ClsKeyValue> listApplianceType = new ArrayList<>();
    private ArrayList<ClsKeyValue> listBrand = new ArrayList<>();
    /**
     * custId is written on save only when it is non-empty; jobId is used only when a new record is
     * saved, to find the call pad and link the new equipment to it.
     */
    private String custId,jobId;

    /**
     * isEditable is read in onViewCreated and onActivityCreated, so setEditable has to be called
     * before those run; changing it afterwards does not update the views.
     */
    private boolean expiresChanged = false, purchaseChanged = false,isEditable = false;
    /**
     * The calendars the form shows and saves; the date picker callbacks change only year, month
     * and day, so the midnight time set in the constructor is kept.
     */
    private Calendar calExpires = Calendar.getInstance(), calPurchase;

    /**
     * They receive the stored dates in setExpires and setPurchase but are never touched by the
     * pickers, so isChanged can format them and compare them with the shown text.
     */
    private Calendar calExpiresTemp, calPurchaseTemp;//to compare with edited ones
    private ImageLoader imageLoader;
    /**
     * Holds an http URL or local path from the stored record, a file path after a pick, or an
     * empty string after a remove; saveDataToDatabase stores it as AttachmentUrl.
     */
    private String attachPath;
    /**
     * isImageChanged turns true only when a pick resolves to a file path; isRemoved turns true on
     * a remove and back to false on a later pick. Both are read only on the edit branch of
     * saveDataToDatabase.
     */
    private boolean isImageChanged=false;
    private boolean isRemoved=false;
    private RequestPermission requestPermission;
    /**
     * Key handed to RequestPermission and matched again in onPermissionGrantedClick and
     * onPermissionDeniedClick.
     */
    private static final int PICKFILE_REQUEST_PERMISSION =1002;

    /**
     * Each Temp calendar starts on the same day as its main calendar, so in the add view isChanged
     * sees the default expiry text as unchanged until a different day is picked.
     */
    public ManageReportEquipmentViewFragment(){
        //setting current date time for calendar for Expires and Purchase date
        calExpires.set(Calendar.HOUR_OF_DAY, 0);
        calExpires.set(Calendar.MINUTE, 0);
        calExpires.set(Calendar.SECOND,0);
        calExpiresTemp = Calendar.getInstance();
        calExpiresTemp.set(Calendar.HOUR_OF_DAY, 0);
        calExpiresTemp.set(Calendar.MINUTE, 0);
        calExpiresTemp.set(Calendar.SECOND,0);

        calPurchase = Calendar.getInstance();
        calPurchase.set(Calendar.HOUR_OF_DAY, 0);
        calPurchase.set(Calendar.MINUTE, 0);
        calPurchase.set(Calendar.SECOND,0);
        calPurchaseTemp = Calendar.getInstance();
        calPurchaseTemp.set(Calendar.HOUR_OF_DAY, 0);
        calPurchaseTemp.set(Calendar.MINUTE, 0);
        calPurchaseTemp.set(Calendar.SECOND, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() returns null before the fragment is attached, so the loader is built here
        // rather than in the constructor.
        imageLoader = new ImageLoader(getActivity());

        // Clearing first means the enum entries are not added a second time if onCreate runs again
        // on the same instance.
        listEqpType.clear();
        listEqpType.addAll(MyEnum.getEqpTypeList());
        // The placeholder is inserted at index 0 of each list so that checkValidation and
        // isChanged can test for position 0.
        listEqpType.add(0,new ClsKeyValue("0","Select"));
        listApplianceType = QueryDatabase.getInstance().getAppliancesList();
        listApplianceType.add(0,new ClsKeyValue("0","Select"));

        listBrand = QueryDatabase.getInstance().getBrandList();
        listBrand.add(0,new ClsKeyValue("0","Select"));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_mng_report_eqp_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerApplianceType = view.findViewById(R.id.spinnerApplianceType);
        spinnerBrand = view.findViewById(R.id.spinnerBrand);
        spinnerType = view.findViewById(R.id.spinnerType);
        // Read-only mode locks the spinners here; the other fields are disabled later by
        // setEnabled in onActivityCreated.
        if(!isEditable){
            spinnerApplianceType.setViewOnly();
            spinnerBrand.setViewOnly();
            spinnerType.setViewOnly();
        }

        edtMfg = view.findViewById(R.id.edtMfg);
        edtLocation = view.findViewById(R.id.edtLocation);
        edtFilterType  = view.findViewById(R.id.edtFilterType);
        txtExpires = view.findViewById(R.id.txtExpires);
        txtExpires.setOnClickListener(this);
        txtPurchase = view.findViewById(R.id.txtPurchase);
        txtPurchase.setOnClickListener(this);
        edtSize = view.findViewById(R.id.edtSize);
        edtQuantity = view.findViewById(R.id.edtQuantity);
        edtDealer = view.findViewById(R.id.edtDealer);
        checkHasEsa = view.findViewById(R.id.checkHasEsa);
        checkHasEsa.setOnClickListener(this);
        edtEsaRefNo = view.findViewById(R.id.edtEsaRefNo);
        edtModel = view.findViewById(R.id.edtModel);
        edtNote  =view.findViewById(R.id.edtNote);
        edtSerial = view.findViewById(R.id.edtSerial);

        linearESA = view.findViewById(R.id.linearESA);// invisible for has esa unchecked
        // INVISIBLE rather than GONE keeps the ESA row's space in the layout, so ticking the box
        // does not move the fields below it.
        linearESA.setVisibility(View.INVISIBLE);
        linearSaveCancel = view.findViewById(R.id.linearSaveCancel);
        // Save and Cancel exist only in editable mode; GONE also removes their space from the
        // layout.
        if(isEditable){
            linearSaveCancel.setVisibility(View.VISIBLE);
        }else{
            linearSaveCancel.setVisibility(View.GONE);
        }

        imgAttach = view.findViewById(R.id.imgAttach);
        imgAttach.setOnClickListener(this);
        linearImage = view.findViewById(R.id.linearImage);
        linearImage.setOnClickListener(this);
        txtAttachmentName = view.findViewById(R.id.txtAttachmentName);
        txtAttachmentName.setOnClickListener(this);
        txtHintImageChange = view.findViewById(R.id.txtHintImageChange);
        if (!isEditable) {
            txtHintImageChange.setVisibility(View.GONE);
        }

        imgDisplay = view.findViewById(R.id.imgDisplay);
        // The default drawable stays shown unless setData finds a non-empty attachment URL.
        imgDisplay.setImageResource(R.drawable.ic_gallery_default);
        imgDisplay.showImage(true);
        imgDisplay.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

        btnSave = view.findViewById(R.id.btnSave);
        btnCancel = view.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        spinnerType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object object) {

            }
        });
        // The spinner needs its list before setData, which runs later in onActivityCreated, can
        // select a stored key in it.
        spinnerType.setData(listEqpType);
        spinnerType.setDefaultSelection();

        spinnerApplianceType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object object) {

            }
        });
        spinnerApplianceType.setData(listApplianceType);
        spinnerApplianceType.setDefaultSelection();

        spinnerBrand.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object object) {

            }
        });
        spinnerBrand.setData(listBrand);
        spinnerBrand.setDefaultSelection();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so every view field is assigned; setEnabled comes first, then
        // setData fills the fields.
        setEnabled(isEditable);
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity)getActivity()).setHeaderTitle("Manage Equipment");
        ((MainFragmentActivity)getActivity()).setNavMenu(false);
    }

    private void setData(){
        // Called before the id check, so an add form still shows today's expiry date and a blank
        // purchase date.
        setExpires();//set current date for first
        setPurchase();

        // No id means an add form; clsEquipment stays null, which later makes the save create a
        // new record.
        if(custEqpId == null){
            return;
        }

        clsEquipment = QueryDatabase.getInstance().getEquipmentDetailsData(custEqpId);
        if(clsEquipment == null){
            return;
        }
        // For each spinner the stored id is set as the selected key and then applied with
        // setSelection.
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

        // The check state and the ESA row's visibility are kept in step here in the same way
        // onClick does when the box is toggled.
        checkHasEsa.setChecked(clsEquipment.isHasESA());
        if(clsEquipment.isHasESA()){
            linearESA.setVisibility(View.VISIBLE);
        }else{
            linearESA.setVisibility(View.INVISIBLE);
        }
        edtEsaRefNo.setText(clsEquipment.getEsaRefNo());

        // Called again now that clsEquipment is set, so the stored date strings are parsed into
        // the calendars and their Temp copies.
        setExpires();//set expires and purchase date
        setPurchase();

        setImageName(clsEquipment.getAttachment());
        // attachPath starts as the stored value, so a save without any image action writes the
        // same URL back.
        String url = Utility.filter(clsEquipment.getAttachmentUrl());
        attachPath=url;
        if (url.length() != 0) {
            // Values starting with "http" go to the URL loader; any other non-empty value is
            // loaded as a local file path.
            if (url.startsWith("http")) {
                imageLoader.displayImageFromUrl(url, imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0), 0);
            } else {
                imageLoader.displayImageFromSdPath(new File(url), imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0));
            }
        }
    }

    private void setImageName(String imageName) {
        // txtAttachmentName is assigned in onViewCreated; a call before that does nothing.
        if (txtAttachmentName != null) {
            txtAttachmentName.setText(Utility.filter(imageName));
        }
    }

    private void setExpires(){
        // Zero means no usable date. With no record the value stays 0, calExpires keeps today at
        // midnight and the text shows that day in dd MMM yyyy form.
        long expiresMillis = 0;//default for current date time
        if(clsEquipment == null) {
            expiresMillis = 0;
        }else {
            expiresMillis = Utility.convertDateToMillis(clsEquipment.getExpires(), "yyyy-MM-dd'T'HH:mm:ss");
        }
        // The Temp calendar is updated together with the main one only here, which is what
        // isChanged compares against.
        if(expiresMillis != 0){
            calExpires.setTimeInMillis(expiresMillis);
            calExpiresTemp.setTimeInMillis(expiresMillis);
        }
        txtExpires.setText(Utility.convertMillisToDate(calExpires.getTimeInMillis(), "dd MMM yyyy"));
    }

    /**
     * Unlike the expiry date, the purchase date has no shown default: zero leaves the text blank,
     * and saveDataToDatabase leaves PurchaseDate out when the text is blank.
     */
    private void setPurchase(){
        long purchaseMillis = 0;
        if(clsEquipment == null) {
            purchaseMillis = 0;
        }else {
            purchaseMillis = Utility.convertDateToMillis(clsEquipment.getPurchase(), "yyyy-MM-dd'T'HH:mm:ss");
        }
        if(purchaseMillis != 0){
            calPurchase.setTimeInMillis(purchaseMillis);
            calPurchaseTemp.setTimeInMillis(purchaseMillis);
            txtPurchase.setText(Utility.convertMillisToDate(calPurchase.getTimeInMillis(), "dd MMM yyyy"));
        }else {
            txtPurchase.setText("");
        }
    }

    /**
     * Android disabled views do not deliver clicks, so in read-only mode the date pickers, the ESA
     * toggle and the image dialog can't be opened.
     */
    private void setEnabled(boolean isEnabled){
        spinnerApplianceType.setEnabled(isEnabled);
        edtMfg.setEnabled(isEnabled);
        spinnerBrand.setEnabled(isEnabled);
        edtLocation.setEnabled(isEnabled);
        spinnerType.setEnabled(isEnabled);
        edtFilterType.setEnabled(isEnabled);
        txtExpires.setEnabled(isEnabled);
        edtSize.setEnabled(isEnabled);
        txtPurchase.setEnabled(isEnabled);
        edtQuantity.setEnabled(isEnabled);
        edtDealer.setEnabled(isEnabled);
        checkHasEsa.setEnabled(isEnabled);
        edtEsaRefNo.setEnabled(isEnabled);
        edtModel.setEnabled(isEnabled);
        edtNote.setEnabled(isEnabled);
        edtSerial.setEnabled(isEnabled);
        linearImage.setEnabled(isEnabled);
    }

    public String getCustEqpId() {
        return custEqpId;
    }

    public void setCustEqpId(String custEqpId) {
        this.custEqpId = custEqpId;
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Must be called before the fragment's view is created for the spinners, field states and Save
     * and Cancel row to follow it.
     */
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

    /**
     * Used only when a new record is saved, to look up the call pad and fill JobId in the call pad
     * link.
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    @Override
    public void onClick(View view) {
        // One switch serves every view that registered this fragment as its click listener in
        // onViewCreated.
        switch (view.getId()){
            case R.id.btnSave:
                onClickBtnSave();
                break;
            case R.id.btnCancel:
                ((MainFragmentActivity)getActivity()).goBack();
                break;
            case R.id.checkHasEsa:
                // Hiding the row keeps the typed reference, but the save writes ESARefNo only
                // while the box is checked and an empty string otherwise.
                if(((CheckBox)view).isChecked()){
                    linearESA.setVisibility(View.VISIBLE);
                }else{
                    linearESA.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.txtExpires:
                // A new picker dialog is built per click; its callback writes straight into
                // calExpires and the shown text.
                DatePickerFragment frag = new DatePickerFragment();
                frag.setDateChooserInterface(new DateChooserInterface() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay, int id) {

                        expiresChanged = true;//when new date is set from calendar

                        if(calExpires==null) {
                            calExpires = Calendar.getInstance();
                            calExpires.set(Calendar.HOUR_OF_DAY, 0);
                            calExpires.set(Calendar.MINUTE, 0);
                            calExpires.set(Calendar.SECOND, 0);
                        }
                        // DatePicker months are zero-based like Calendar.MONTH, so selectedMonth
                        // is stored unchanged; a pick in March arrives as 2, and month 2 is March.
                        calExpires.set(Calendar.YEAR, selectedYear);
                        calExpires.set(Calendar.MONTH, selectedMonth);
                        calExpires.set(Calendar.DAY_OF_MONTH, selectedDay);
                        txtExpires.setText(Utility.convertMillisToDate(calExpires.getTimeInMillis(), "dd MMM yyyy"));
                    }

                    // Only the five-argument callback handles the pick; this overload does nothing
                    // here.
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int id, boolean fromDatePicker) {

                    }
                });
                ((MainFragmentActivity)getActivity()).showDialog(frag);
                break;

            case R.id.txtPurchase:
                DatePickerFragment fragPurchase = new DatePickerFragment();
                fragPurchase.setDateChooserInterface(new DateChooserInterface() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay, int id) {
                        // Once a purchase day is picked the text is non-empty, so the next save
                        // writes PurchaseDate from that text.
                        purchaseChanged = true;
                        if(calPurchase==null){
                            calPurchase = Calendar.getInstance();
                            calPurchase.set(Calendar.HOUR_OF_DAY, 0);
                            calPurchase.set(Calendar.MINUTE, 0);
                            calPurchase.set(Calendar.SECOND, 0);
                        }
                        calPurchase.set(Calendar.YEAR, selectedYear);
                        calPurchase.set(Calendar.MONTH, selectedMonth);
                        calPurchase.set(Calendar.DAY_OF_MONTH, selectedDay);
                        txtPurchase.setText(Utility.convertMillisToDate(calPurchase.getTimeInMillis(), "dd MMM yyyy"));
                    }

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int id, boolean fromDatePicker) {

                    }
                });
                ((MainFragmentActivity)getActivity()).showDialog(fragPurchase);
                break;

            case R.id.linearImage:
                // Offers removing the current image or choosing a new one; see openChoiceDialog.
                openChoiceDialog();
                break;

            case R.id.txtAttachmentName:

                break;
        }
    }


    /**
     * A failed check shows a toast and leaves the form open; only a passing form reaches the
     * database.
     */
    public void onClickBtnSave(){
        if(!checkValidation()){
            return;
        }
        saveDataToDatabase();

    }

    private boolean checkValidation(){
        // Appliance type and brand are required; the equipment type is optional and is saved as
        // "0" when left on the placeholder.
        if(spinnerApplianceType.getSelectedPos() == 0){
            MainFragmentActivity.toast(getActivity(), "Please select appliance type");
            return false;
        }
        if(spinnerBrand.getSelectedPos() == 0){
            MainFragmentActivity.toast(getActivity(), "Please select brand");
            return false;
        }
        return true;
    }

    /**
     * it will insert equipment to specific customer and also to specific callpad (for a new equipment)
     */
    private void saveDataToDatabase(){
        // With no equipment loaded in setData (no id, or no stored record for it) the form was an
        // add view and saves a new record. Otherwise the row id comes from the loaded equipment,
        // and the save is dropped (only logged) if that id is empty.
        boolean isNew = clsEquipment == null;

        ContentValues values = new ContentValues();
        String localId = "";
        if (isNew) {
            // A new record gets a random id not yet in CustomerEquipments; an edited record keeps
            // its stored id.
            localId = "" + generateUniqueId();
        } else {
            localId = Utility.filter(clsEquipment.getCustEquipId());
            if (localId.length() == 0) {
                Utility.log(TAG, "ERROR IN DATA, PLEASE CHECK...");
                return;
            }
        }
        Utility.log(TAG, "custEqpId ?" + localId);
        String attachmentPath = attachPath;
        values.put("CustomerEquipmentId", localId);
        if (Utility.isNotEmpty(custId)) {
            values.put("CustomerId", custId);
        }

        values.put("BrandId", spinnerBrand.getSelectedKey());
        values.put("ApplianceTypeId", spinnerApplianceType.getSelectedKey());
        // An explicit "0" for the placeholder position matches the key the placeholder was created
        // with in onCreate.
        values.put("TypeId", spinnerType.getSelectedPos() > 0 ? spinnerType.getSelectedKey() : "0");
        values.put("HasESA", checkHasEsa.isChecked());
        values.put("ESARefNo", checkHasEsa.isChecked() ? edtEsaRefNo.getText().toString().trim() : "");
        // The expiry date is always written, reformatted to yyyy-MM-dd with a fixed T00:00:00, the
        // same shape setExpires parses back with yyyy-MM-dd'T'HH:mm:ss.
        values.put("ExpiresDate", Utility.convertMillisToDate(calExpires.getTimeInMillis(), "yyyy-MM-dd") + "T00:00:00");
        // The purchase date is read back from the shown text rather than calPurchase, because
        // calPurchase holds today even when no date was stored or picked.
        if (Utility.isNotEmpty(txtPurchase.getText().toString())) {
            values.put("PurchaseDate", Utility.convertDateToFormat(txtPurchase.getText().toString().trim(), "dd MMM yyyy", "yyyy-MM-dd", false) + "T00:00:00");
        }
        values.put("Dealer", edtDealer.getText().toString().trim());
        values.put("Model", edtModel.getText().toString().trim());
        values.put("Serial", edtSerial.getText().toString().trim());
        values.put("MFG", edtMfg.getText().toString().trim());
        values.put("Location", edtLocation.getText().toString().trim());
        values.put("FilterType", edtFilterType.getText().toString().trim());
        values.put("Size", edtSize.getText().toString().trim());
        values.put("Quantity", edtQuantity.getText().toString().trim());
        values.put("Notes", edtNote.getText().toString().trim());
        values.put("IsActive", true);
        // The attachment name comes from the label and the URL from attachPath as they stand at
        // save time.
        values.put("Attachment", Utility.filter(txtAttachmentName.getText().toString().trim()));
        values.put("AttachmentUrl", Utility.filter(attachmentPath));

        // Only a new record gets IsNew; it also starts with IsRemoved false.
        if (isNew) {
            values.put("IsNew", isNew);
            values.put("IsRemoved", false);
        } else {
            // Trace: a pick alone gives a non-empty path, so IsRemoved is true; no image action
            // gives false; a remove sets isRemoved, so the check below writes true; a remove then
            // a pick clears isRemoved and the pick branch writes true.
            if (isImageChanged) {
                values.put("IsRemoved", Utility.filter(attachmentPath).length() != 0);
            } else {//image unchanged
                values.put("IsRemoved", false);
            }
            if (isRemoved) {//when clicked from Choice Dialog, that means clear image
                values.put("IsRemoved", true);
            }
        }

        // Created and Modified fields both get the current user and time on every save, new or
        // edited, and is_sync starts false with the time stored as text and as milliseconds.
        String syncDateTime = Utility.getCurrentSyncDateTime();
        values.put("CreatedBy", PreferenceData.getUserId());
        values.put("CreatedDate", Utility.getCurrentSyncDateTime());

        values.put("ModifiedBy", PreferenceData.getUserId());
        values.put("ModifiedDate", Utility.getCurrentSyncDateTime());

        values.put("is_sync", false);
        values.put("sync_date", syncDateTime);
        values.put("sync_date_millis", System.currentTimeMillis());

        //RECORD BEING ADDED TO DATABASE
        QueryDatabase.getInstance().openDb();
        QueryDatabase.getInstance().insertToCustomerEquipmentsTable(values);
        QueryDatabase.getInstance().closeDb();

        MainFragmentActivity.toast(getActivity(), "Equipment saved successfully");
        // A new record is also linked to the current job through a CallPadEquipments row with a
        // fresh random id, the call pad found from jobId, and IsDeleted false; its sync millis
        // come from the syncDate string rather than the clock.
        if(isNew){
            String callPadId = QueryDatabase.getInstance().getCallPadIdUsingJobIdFromJobs(jobId);
            String callPadEqpId = ""+generateUniqueCallPadId();
            ContentValues valuesCallPadEqp = new ContentValues();
            valuesCallPadEqp.put("CallPadEquipmentId", callPadEqpId);
            valuesCallPadEqp.put("CallPadId", callPadId);
            valuesCallPadEqp.put("JobId", jobId);
            valuesCallPadEqp.put("CustomerEquipmentId", localId);
            valuesCallPadEqp.put("IsDeleted", false);
            String syncDate = Utility.getCurrentSyncDateTime();
            valuesCallPadEqp.put("is_sync", false);
            valuesCallPadEqp.put("sync_date", syncDate);
            valuesCallPadEqp.put("sync_date_millis", Utility.getCurrentSyncMillis(syncDate));
            QueryDatabase.getInstance().insertToCallPadEquipmentsTableDirect(valuesCallPadEqp);
        }
        //NOTIFIES SERVICE THAT TASK HAS BEEN ADDED OR UPDATED
        Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
        // The broadcast goes out after the inserts, so a receiver of add_update_equipment sees the
        // new rows; goBack then leaves the form.
        intent.putExtra("message", "add_update_equipment");
        getActivity().sendBroadcast(intent);
        ((MainFragmentActivity)getActivity()).goBack();
    }

    /**
     * nextInt with bound Integer.MAX_VALUE - 1 returns 0 to 2147483645; the value passes through
     * Utility.getInt, and each clash found by checkIdExists triggers a new draw through recursion.
     */
    private int generateUniqueCallPadId() {
        int callPadEquipmentId = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));
        // check if id already taken
        if (QueryDatabase.getInstance().checkIdExists("CallPadEquipments", "CallPadEquipmentId", String.valueOf(callPadEquipmentId))) {
            return generateUniqueCallPadId();
        } else {
            return callPadEquipmentId;
        }
    }

    /**
     * Same scheme as generateUniqueCallPadId, checked against CustomerEquipmentId in
     * CustomerEquipments.
     */
    private int generateUniqueId() {
        int customerEquipmentId = Utility.getInt(
                "" + new Random().nextInt(Integer.MAX_VALUE - 1));

        // check if id already taken
        if (QueryDatabase.getInstance().checkIdExists(
                "CustomerEquipments",
                "CustomerEquipmentId", String.valueOf(customerEquipmentId))) {
            return generateUniqueId();
        } else {
            return customerEquipmentId;
        }
    }

    /**
     * This method opens the choice dialog asking the user the option to remove image or add new image
     */
    private void openChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String items[] = new String[]{"Remove Image", "Choose Image"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the items array: 0 is "Remove Image", anything else is "Choose
                // Image".
                if (which == 0) {
                    // clear current image
                    attachPath = ""; // reset empty to attachment path
                    // The label takes the file name of the empty path, and isRemoved makes the
                    // next save of an edited record write IsRemoved true.
                    setImageName(Utility.getFileName(attachPath));
                    Utility.log("Image File Path", "" + attachPath);
                    isRemoved=true;
                    imageLoader.displayImageFromSdPath(new File(attachPath), imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0));

                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android 6.0 storage access is granted at runtime, so the picker opens
                    // only from onPermissionGrantedClick; older versions grant it at install time
                    // and open the picker directly.
                    List<String> permissionList = new ArrayList<>();
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    requestPermission = new RequestPermission(getActivity(), ManageReportEquipmentViewFragment.this, permissionList, PICKFILE_REQUEST_PERMISSION);
                    requestPermission.requestPermission();
                }else {
                    openFilePicker();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void openFilePicker(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {

            startActivityForResult(intent, PICKFILE_REQUEST_CODE);

        } catch (ActivityNotFoundException e) {

            // With no app able to answer, the failure is only logged and the form is left as it
            // was.
            Utility.log("tag", "No activity can handle picking a file. Showing alternatives.");

        }
    }

    /**
     * This is public so the hosting activity can forward results too. A successful pick sets
     * isImageChanged and cancels an earlier remove. A pick whose path cannot be resolved
     * (ImageFilePath.getPath throws or returns null) leaves the image as it was.
     */
    public void onResultFromActivity(int requestCode, int resultCode, Intent data) {

        // Other request codes, a cancelled pick or missing data leave everything untouched.
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String filePath=null;
            Uri uri = data.getData();
            try {
                // ImageFilePath turns the returned Uri into a file path; an exception is printed
                // and then treated like a null path.
                filePath = ImageFilePath.getPath(getActivity(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (filePath == null) {
                return;
            }

            isImageChanged=true;
            isRemoved=false;
            // The new path feeds both the label name and the AttachmentUrl written by the next
            // save.
            attachPath = filePath;
            setImageName(Utility.getFileName(attachPath));
            Utility.log("Image File Path", "" + filePath);
            imageLoader.displayImageFromSdPath(new File(filePath), imgDisplay, R.drawable.ic_gallery_default, new RoundedImageBuilder(RoundedImageBuilder.RoundImageTypeEnum.NONE, 0));

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to this fragment take the same path as results the host forwards to
        // onResultFromActivity.
        onResultFromActivity(requestCode, resultCode, data);
    }

    /**
     * Returns true at the first difference found. In the edit view trimmed texts are compared with
     * the stored values and spinners count only when off the placeholder; in the add view any
     * entered value counts.
     */
    public boolean isChanged(){
        if (clsEquipment != null) {//edit view, then compare all values to return boolean
            // A spinner moved back to "Select" is not counted as a change, because position 0 is
            // skipped.
            if (spinnerApplianceType != null && spinnerApplianceType.getSelectedPos() != 0 && !spinnerApplianceType.getSelectedKey().equals(clsEquipment.getApplianceTypeId()))
                return true;
            if (spinnerBrand != null && spinnerBrand.getSelectedPos() != 0 && !spinnerBrand.getSelectedKey().equals(clsEquipment.getBrandId()))
                return true;
            if (edtModel != null && !edtModel.getText().toString().trim().equals(clsEquipment.getModel()))
                return true;
            if (edtSerial != null && !edtSerial.getText().toString().trim().equals(clsEquipment.getSerial()))
                return true;
            if (edtDealer != null && !edtDealer.getText().toString().trim().equals(clsEquipment.getDealer()))
                return true;
            if (spinnerType != null && spinnerType.getSelectedPos() != 0 && !spinnerType.getSelectedKey().equals(clsEquipment.getTypeId()))
                return true;
            if (edtNote != null && !edtNote.getText().toString().trim().equals(clsEquipment.getNote()))
                return true;
            // Dates are compared as dd MMM yyyy text against the Temp calendars, so picking the
            // stored day again counts as no change.
            if (txtExpires != null && !txtExpires.getText().toString().trim().equals(Utility.convertMillisToDate(calExpiresTemp.getTimeInMillis(), "dd MMM yyyy")))
                return true;
            // Both names go through Utility.filter before the comparison, so a remove or a pick
            // with a different file name counts as a change.
            if (txtAttachmentName != null && !Utility.filter(txtAttachmentName.getText().toString().trim()).equals(Utility.filter(clsEquipment.getAttachment())))
                return true;
            if (edtMfg != null && !edtMfg.getText().toString().trim().equals(clsEquipment.getMfg()))
                return true;
            if (edtLocation != null && !edtLocation.getText().toString().trim().equals(clsEquipment.getLocation()))
                return true;
            if (edtFilterType != null && !edtFilterType.getText().toString().trim().equals(clsEquipment.getFilterType()))
                return true;
            if (edtSize != null && !edtSize.getText().toString().trim().equals(clsEquipment.getSize()))
                return true;
            if (edtQuantity != null && !edtQuantity.getText().toString().trim().equals(clsEquipment.getQuantity()))
                return true;
            if (checkHasEsa != null && checkHasEsa.isChecked() != clsEquipment.isHasESA())
                return true;
            if (txtPurchase != null) {
                // With a stored purchase date the text must equal the formatted Temp date; without
                // one, any non-empty text counts as a change.
                long purchaseMillis = Utility.convertDateToMillis(clsEquipment.getPurchase(), "yyyy-MM-dd'T'HH:mm:ss");
                Utility.log("tag", "Purchase  " + purchaseMillis + ">>" + txtPurchase.getText().toString().trim() + "===" + Utility.convertMillisToDate(calPurchaseTemp.getTimeInMillis(), "dd MMM yyyy"));

                if (purchaseMillis != 0) {
                    if (!txtPurchase.getText().toString().trim().equals(Utility.convertMillisToDate(calPurchaseTemp.getTimeInMillis(), "dd MMM yyyy")))
                        return true;
                } else {
                    if (Utility.isNotEmpty(txtPurchase.getText().toString().trim()))
                        return true;
                }
            }
        } else { //add view, compare with empty texts to return boolean
            // Add view: a non-placeholder spinner, a non-empty text, a checked ESA box or an
            // expiry day other than today counts as a change.
            if (spinnerApplianceType != null && spinnerApplianceType.getSelectedPos() != 0)
                return true;
            if (spinnerBrand != null && spinnerBrand.getSelectedPos() != 0)
                return true;
            if (edtModel != null && Utility.isNotEmpty(edtModel.getText().toString().trim()))
                return true;
            if (edtSerial != null && Utility.isNotEmpty(edtSerial.getText().toString().trim()))
                return true;
            if (edtDealer != null && Utility.isNotEmpty(edtDealer.getText().toString().trim()))
                return true;
            if (spinnerType != null && spinnerType.getSelectedPos() != 0)
                return true;
            if (edtNote != null && Utility.isNotEmpty(edtNote.getText().toString().trim()))
                return true;
            if (txtPurchase != null && Utility.isNotEmpty(txtPurchase.getText().toString().trim()))
                return true;
            if (txtAttachmentName != null && Utility.isNotEmpty(txtAttachmentName.getText().toString().trim()))
                return true;
            if (edtMfg != null && Utility.isNotEmpty(edtMfg.getText().toString().trim()))
                return true;
            if (edtLocation != null && Utility.isNotEmpty(edtLocation.getText().toString().trim()))
                return true;
            if (edtFilterType != null && Utility.isNotEmpty(edtFilterType.getText().toString().trim()))
                return true;
            if (edtSize != null && Utility.isNotEmpty(edtSize.getText().toString().trim()))
                return true;
            if (edtQuantity != null && Utility.isNotEmpty(edtQuantity.getText().toString().trim()))
                return true;
            if (checkHasEsa != null && checkHasEsa.isChecked()) {
                return true;
            }
            // txtExpires default to now.
            if (txtExpires != null && !txtExpires.getText().toString().trim().equals(Utility.convertMillisToDate(calExpiresTemp.getTimeInMillis(), "dd MMM yyyy")))
                return true;
        }
        // Also reached when every view field is still null, as before onViewCreated has run.
        return false;
    }

    @Override
    public void onPermissionGrantedClick(int key) {
        switch (key) {
            case PICKFILE_REQUEST_PERMISSION:
                openFilePicker();
                break;
        }
    }

    @Override
    public void onPermissionDeniedClick(int key) {
        switch (key) {
            case PICKFILE_REQUEST_PERMISSION:
                // On denial only a toast is shown; the choice dialog can be opened again to retry.
                Utility.toast(getActivity(), getResources().getString(R.string.permission_denied_camera));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermission != null) {
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
