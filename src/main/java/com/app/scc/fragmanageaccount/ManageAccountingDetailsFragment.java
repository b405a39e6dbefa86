/*
 * Builds and edits one job's invoice on a single screen. onCreate reads the job's tax settings;
 * for a new invoice it also fills an invoice model from the bill-to owner, customer, office,
 * equipment and job records, and decides which amounts are taxable. After the view and activity
 * exist, setData binds either that new model or the stored invoice to the screen and shows the
 * total and the amount due. Edits to service call and labor, the two taxable-amount toggles and
 * the invoice type all lead to refreshTotalNDue, which recomputes tax and total through
 * calculateTotalInvoiceAmount. An existing invoice is written back at once on each change; a new
 * one is written only by saveAllData. Two models are kept in step: clsInvoice drives the screen
 * and clsAccDetails is what saveAllData writes, and for a new invoice they are the same object.
 */
package com.app.scc.fragmanageaccount;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.fragment.EmailJobDialogFragment;
import com.app.scc.fragment.ReceivePaymentPopupFragment;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsAccountJobParts;
import com.app.scc.model.ClsBillingToOwner;
import com.app.scc.model.ClsCustomer;
import com.app.scc.model.ClsEquipment;
import com.app.scc.model.ClsJobs;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.model.ClsServicePerformed;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Acts as its own listener for the row and button clicks, the show-funds checkbox and focus
 * changes. The caller is expected to supply invoiceId, jobId, custId and, optionally, invoiceType
 * through the setters before onCreate runs, because onCreate queries the database with jobId.
 */
public class ManageAccountingDetailsFragment extends Fragment implements View.OnClickListener, DatabaseTables, CompoundButton.OnCheckedChangeListener,
    View.OnFocusChangeListener {

    /**
     * Dialog type passed to EmailJobDialogFragment when the Email button is pressed on an existing
     * invoice.
     */
    private static final int E_MAIL = 2;
    private static final int SAVE_AND_EMAIL = 1;
    /**
     * Static, so it is shared by every instance. isChanged() returns true while this is set and
     * the invoice is new. onDestroy clears it.
     */
    public static boolean isChanged;
    /**
     * Static switch between the two modes. When true, onCreate builds a fresh invoice and edits
     * stay in memory until saveAllData. When false, setData loads the stored invoice and each
     * change is written at once. onDetach resets it to false, so it must be set again before each
     * new-invoice screen is shown.
     */
    public static boolean isNewInvoice;
    /**
     * Read only by onActivityCreated, which passes it to setEnabled. That method decides the
     * spinner state from isNewInvoice instead.
     */
    public static boolean isEnabled;
    private ImageView imgCancel;
    private RelativeLayout relManageAccounting, relEquipments, relServicePerformed, relParts, relAccount,
            relWarranty, relBillingLocation, relOtherDetails;
    private TextView txtReceiveFunds;
    private LinearLayout relTop, linearServiceCallLabor;
    /**
     * Replaced in onCreate with a freshly drawn id when isNewInvoice is true. Otherwise it must
     * name an existing row in JobInvoices.
     */
    private String invoiceId;
    private String jobId;
    private String custId;
    /**
     * Empty until a type is chosen or supplied. When it is empty, setData computes the total
     * itself instead of using the stored one. relAccount refuses to open while it is empty. The
     * value "3" shows the warranty row.
     */
    private String invoiceType;
    private CustomSpinner spinnerType;
    private ImageView imgSave;
    /**
     * Model written by saveAllData and passed to the sub-screens through the shared ids. For a new
     * invoice, setData makes clsInvoice point to this same object.
     */
    public ClsMngAccInvoiceDetails clsAccDetails = new ClsMngAccInvoiceDetails();
    /**
     * Filled only for a new invoice, from the job's equipment. Each item gets a new id so
     * saveAllData inserts it as invoice equipment.
     */
    public ArrayList<ClsEquipment> listEquipment = new ArrayList<>();
    public ArrayList<ClsServicePerformed> listServicePerformeds = new ArrayList<>();
    /**
     * Parts offered for a new invoice. setDefaultPartsValue empties and refills it each time an
     * invoice type is selected.
     */
    public ArrayList<ClsAccountJobParts> listParts = new ArrayList<>();
    private EditText edtServiceCall;
    private EditText edtLabor;
    private TextView txtTotal, txtDue, txtUnapply;
    private View viewWarranty;
    /**
     * Spinner entries. setData and checkValidation rely on the "Select" placeholder sitting at
     * position 0.
     */
    private ArrayList<ClsKeyValue> listType = new ArrayList<>();
    /**
     * Model bound to the screen. It stays null until setData runs in onActivityCreated, and the
     * click, focus and watcher handlers dereference it. For an existing invoice it is loaded from
     * JobInvoices and is a different object from clsAccDetails.
     */
    ClsMngAccInvoiceDetails clsInvoice = null;
    /**
     * Holds the same reference as clsInvoice, not a copy. isChanged compares the spinner key
     * against its type.
     */
    ClsMngAccInvoiceDetails clsInvoiceTemp = null;
    private CheckBox checkShowFunds = null;
    private ScrollView scrollView = null;
    /**
     * Set by setData: true when the new-invoice branch ran. It selects which test isChanged
     * applies.
     */
    private boolean isNewInvoiceFrom = false;
    private ImageView imgServiceCall, imgLabor;

    /**
     * The three tax settings come from getJobInVoiceTaxSalesAndTxbService: index 0 is this service
     * flag, index 1 is the sales rate and index 2 is the freight flag. The service flag is
     * compared against "n", "y" and "l" in onCreate.
     */
    private String txbService = "";
    private String txbFreight = "";
    /**
     * Multiplied by the taxable sum. For example, 0.08 times 150.00 gives 12.00 of tax. A rate of
     * 0 gives no tax whatever the checkboxes say.
     */
    private double taxSales = 0;
    private TextView txtPartQtyTotal = null;
    private boolean isFromFragmentBack = false;
    /**
     * Sum of price times quantity over the parts list. It is recomputed from zero by
     * getPartsQuantityTotalInClsAccDetails.
     */
    private double partsPriceTotal;
    /**
     * Runs on every keystroke in either amount field. It copies both fields into both models, with
     * blank becoming "0.00", then recomputes. For an existing invoice, refreshTotalNDue also
     * writes to the database, so each keystroke is saved.
     */
    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String serviceCall = Utility.isNotEmpty(edtServiceCall.getText().toString().trim()) ? edtServiceCall.getText().toString().trim() : "0.00";
            String labor = Utility.isNotEmpty(edtLabor.getText().toString().trim()) ? edtLabor.getText().toString().trim() : "0.00";
            clsInvoice.setLaborRate(labor);
            clsInvoice.setServiceCallRate(serviceCall);

            clsAccDetails.setLaborRate(labor);
            clsAccDetails.setServiceCallRate(serviceCall);

            refreshTotalNDue();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };


    /**
     * Lets setData compute the total only on its first run after onCreate, when invoiceType is
     * empty. Later runs, such as on return from a sub-screen, keep the total already held in
     * clsInvoice.
     */
    boolean isExecuteFromOnCreate = true;

    /**
     * Loads tax settings and default parts and services. For a new invoice it also prefills every
     * section and picks the taxable flags. It must run after the id setters, since jobId is used
     * in every query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isExecuteFromOnCreate = true;

        partsPriceTotal = 0;
        // clsInvoice is still null here, so parts are fetched with type "0". A type selection
        // later reloads them for the chosen type.
        setDefaultPartsValue();
        setDefaultPerfomedServiceValue();

        Object[] data = QueryDatabase.getInstance().getJobInVoiceTaxSalesAndTxbService(getJobId());
        txbService = Utility.filter((String)data[0]);
        // An empty rate counts as 0. Non-empty text is handed to Double.parseDouble, which throws
        // on anything that is not a number.
        taxSales = Utility.isNotEmpty(Utility.filter((String)data[1])) ? Double.parseDouble((String)data[1])  : 0;
        txbFreight = Utility.filter((String)data[2]);
        Utility.log("TAG","TxbService:Sales:Freight ==> "+txbService+":"+taxSales+":"+txbFreight);

        if (isNewInvoice) {
            // The invoice number comes from the database, while the internal invoiceId is a random
            // id checked against JobInvoices.
            String invoiceNumber = QueryDatabase.getInstance().generateInvoiceId(jobId + "");

            invoiceId = generateUniqueId() + "";
            clsAccDetails = new ClsMngAccInvoiceDetails();
            clsAccDetails.setInvoiceId(invoiceId);
            clsAccDetails.setInvoiceNo(invoiceNumber);
            clsAccDetails.setTechnicianId(PreferenceData.getUserId());
            // Parts are taxed by default. The other four flags are settled by the rules below.
            boolean isLabor = false, isServiceCall = false, isShipping = false, isOther = false, isPartsTotalAmount = true;

            ClsBillingToOwner clsBillToOwner = QueryDatabase.getInstance().getBillToOwnerDetailsFromJobId(getJobId());
            if (clsBillToOwner != null) {
                // First and last name are joined with a single space.
                clsAccDetails.setBillingName(Utility.filter(clsBillToOwner.getFirstName()) + " " + Utility.filter(clsBillToOwner.getLastName()));
                clsAccDetails.setBillingAddress(clsBillToOwner.getAddress());
                clsAccDetails.setBillingCityState(clsBillToOwner.getCityState());
                clsAccDetails.setBillingPhone(clsBillToOwner.getMobile());
                clsAccDetails.setBillingZip(clsBillToOwner.getZip());

                clsAccDetails.setBillingApartmentNo(clsBillToOwner.getAptNo());
            }

            ClsCustomer clsCust = QueryDatabase.getInstance().getCustomerDetailsFromCustomerId(getCustId());
            if (clsCust != null) {
                clsAccDetails.setLocationName(Utility.filter(clsCust.getFirstName()) + " " + Utility.filter(clsCust.getLastName()));
                clsAccDetails.setLocationAddress(clsCust.getAddress());
                clsAccDetails.setLocationCityState(clsCust.getCityState());
                clsAccDetails.setLocationZip(clsCust.getZip());
                clsAccDetails.setLocationPhone(clsCust.getMobile());

                clsAccDetails.setLocationApartmentNo(clsCust.getAptNo());
            }

            ContentValues cv = QueryDatabase.getInstance().getOfficeDetailsUsingJobIdFromOffices(jobId);
            if (cv != null) {
                clsAccDetails.setCompanyName(cv.getAsString("PhysicalName"));
                clsAccDetails.setCompanyAddress(cv.getAsString("PhysicalAddress"));
                clsAccDetails.setCompanyCityState(cv.getAsString("PhysicalCityStateZip"));
                clsAccDetails.setCompanyZip(cv.getAsString("PhysicalZip"));
                clsAccDetails.setCompanyPhone(cv.getAsString("PhysicalPhone"));
            }

            // Every copied equipment item gets a new id, is tied to this invoice and is marked
            // new. saveAllData therefore stores each one as unsynced.
            listEquipment = QueryDatabase.getInstance().getEquipmentData(jobId);
            for (ClsEquipment clsEquipment : listEquipment) {
                clsEquipment.setCustEquipId(ManageAccountEquipmentInvoiceViewFragment.generateUniqueId() + "");
                clsEquipment.setInvoiceId(invoiceId);
                clsEquipment.setNew(true);
            }

            String callPadCreatedDate = QueryDatabase.getInstance().getCallPadCreatedDateFromJobId(jobId);
            clsAccDetails.setDateCallTaken(Utility.filter(callPadCreatedDate));

            String jobAppointmentCreatedDate = QueryDatabase.getInstance().getJobAppointmentCreatedDateFromJobId(jobId);
            clsAccDetails.setDateServiceStarted(Utility.filter(jobAppointmentCreatedDate));

            ClsJobs clsJobs = QueryDatabase.getInstance().getJobDataUsingJobId(jobId);
            // Falls back to the current time, in getCurrentDate's format, when the job has no
            // completed date.
            clsAccDetails.setDateCompleted(Utility.isNotEmpty(clsJobs.getJobCompletedDate()) ? Utility.filter(clsJobs.getJobCompletedDate()) : getCurrentDate());
            clsAccDetails.setCustomerComplaint(Utility.filter(clsJobs.getComplain()));
            clsAccDetails.setServiceCallRate(clsJobs.getServiceRate() + "");

            // The invoice flag is inverted: true means tax is applied.
            clsAccDetails.setIsTaxExempt(!clsJobs.isTaxExempt());

            // Funds show by default, which also makes checkValidation require a service call rate.
            clsAccDetails.setShowFund(true);

            // Taxability table. A tax-exempt job taxes nothing, including parts. When the rate is
            // above 0: service flag "n" taxes shipping and other only; service "y" or freight "y"
            // taxes everything; service "l" taxes labor, shipping and other, plus the service call
            // if the office treats it as labor; in any other case freight "n" drops shipping and
            // everything else is taxed. The freight "y" test comes before "l", so service "l" with
            // freight "y" taxes all four amounts. A rate of 0 sets every flag true.
            if(clsJobs.isTaxExempt()){
                isLabor = false;
                isServiceCall = false;
                isOther = false;
                isShipping = false;
                isPartsTotalAmount = false;
            }else{
                if (taxSales > 0) {

                    if(txbService.equalsIgnoreCase("n")){
                        isLabor = false;
                        isServiceCall = false;
                        isShipping = true;
                        isOther = true;
                    }else if(txbService.equalsIgnoreCase("y") || txbFreight.equalsIgnoreCase("y")){
                        isLabor = true;
                        isServiceCall = true;
                        isShipping = true;
                        isOther = true;
                    }else if(txbService.equalsIgnoreCase("l")){
                        isLabor = true;
                        isServiceCall = false;
                        isShipping = true;
                        isOther = true;
                        if(QueryDatabase.getInstance().getOfficesIsToTreatServiceCallAsLabor(jobId))
                            isServiceCall = true;
                    }else{
                        if(txbFreight.equalsIgnoreCase("n")){
                            isLabor = true;
                            isServiceCall = true;
                            isShipping = false;
                            isOther = true;
                        }else{
                            isLabor = true;
                            isServiceCall = true;
                            isShipping = true;
                            isOther = true;
                        }
                    }

                }else{
                    isLabor = true;
                    isServiceCall = true;
                    isShipping = true;
                    isOther = true;
                }
            }


            // These flags decide which amounts calculateTotalInvoiceAmount taxes, and saveAllData
            // stores them.
            clsAccDetails.setIsPartsTotalAmount(isPartsTotalAmount);
            clsAccDetails.setIsServiceCallRate(isServiceCall);
            clsAccDetails.setIsLaborRate(isLabor);
            clsAccDetails.setIsOtherAmount(isOther);
            clsAccDetails.setIsShippingHandlingAmount(isShipping);

        }

        // Must follow the isNewInvoice check, because the list it builds depends on it.
        createInvoiceTypeList();
    }

    /**
     * Computes the tax from the checked amounts only and the total from all five amounts. It adds
     * tax only when the inverted flag is true. It writes tax and total into both models and
     * returns the total unrounded. Example: parts 100 (checked), service call 50 (checked), labor
     * 40 (unchecked), rate 0.08 gives a taxable sum of 150, tax 12.00, untaxed sum 190 and total
     * 202.
     */
    private double calculateTotalInvoiceAmount(ClsMngAccInvoiceDetails invoiceDetails) {


        Utility.log("tag", "------calculateTotalInvoiceAmount");
        double partTotalAmount = getDoubleValue(invoiceDetails.getPartsTotalAmount());
        double serviceCallAmount = getDoubleValue(invoiceDetails.getServiceCallRate());
        double laborAmount = getDoubleValue(invoiceDetails.getLaborRate());
        String otherAmount = invoiceDetails.getOtherAmount();
        double shippingHandlingAmount = getDoubleValue(invoiceDetails.getShippingAmount());

        double checkBoxPartsTotal = invoiceDetails.isPartsTotalAmount() && Utility.isNotEmpty(getDoubleValue(invoiceDetails.getPartsTotalAmount())) ?
                getDoubleValue(invoiceDetails.getPartsTotalAmount()) : 0;

        // Service call and labor come from the edit fields rather than the model, so text typed
        // but not yet copied to the model is already taxed. Text that does not parse yet, such as
        // a lone "." or "-", counts as 0.
        double checkBoxServiceCall = invoiceDetails.isServiceCallRate() && Utility.isNotEmpty
                (edtServiceCall.getText().toString()) ?
                getDoubleValue(edtServiceCall.getText().toString().trim()) : 0;

        double checkBoxLabor = invoiceDetails.isLaborRate() && Utility.isNotEmpty(edtLabor.getText().toString()) ?
                getDoubleValue(edtLabor.getText().toString().trim()) : 0;

        // When other is unchecked this becomes "0.0", which parses to 0 below.
        String checkBoxOther = invoiceDetails.isOtherAmount() ? invoiceDetails.getOtherAmount() : "0.0";

        double checkBoxShippingHandling = invoiceDetails.isShippingHandlingAmount() && Utility.isNotEmpty(invoiceDetails
                .getShippingAmount()) ?
                getDoubleValue(invoiceDetails.getShippingAmount()) : 0;

        Utility.log("++++++++++++++++++++");
        Utility.log("++++++++++checkBoxPartsTotal : " + checkBoxPartsTotal);
        Utility.log("++++++++++checkBoxServiceCall : " + checkBoxServiceCall);
        Utility.log("++++++++++checkBoxLabor : " + checkBoxLabor);
        Utility.log("++++++++++checkBoxOther : " + checkBoxOther);
        Utility.log("++++++++++checkBoxShippingHandling : " + checkBoxShippingHandling);

        double tax = 0, untaxedSum = 0;


        double otherAmt = 0;
        // Other is parsed only when the raw amount is non-empty and the chosen text is not a lone
        // "-" or "."; a failed parse leaves 0.
        if (Utility.isNotEmpty(otherAmount) && (!checkBoxOther.equals("-") && !checkBoxOther.equals("."))) {
            try {
                otherAmt = Double.parseDouble(checkBoxOther);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Taxable total: only the amounts whose checkbox is selected.
        double txbTotal = 0 + checkBoxPartsTotal + checkBoxServiceCall + checkBoxLabor +otherAmt+ checkBoxShippingHandling;

        Utility.log("TaxSales : "+taxSales);
        // Tax is rounded to two places before it is stored. The total built from it is not rounded
        // here.
        tax = Utility.getTwoDecimal(txbTotal * taxSales);
        clsInvoice.setTax(String.valueOf(tax));
        clsAccDetails.setTax(String.valueOf(tax));


        double parsedOtherAmount = 0;
        if (Utility.isNotEmpty(otherAmount) && (!otherAmount.equals("-") && !otherAmount.equals("."))) {
            try {
                parsedOtherAmount = Double.parseDouble(otherAmount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Reads service call and labor from the model, while the tax above reads them from the
        // fields. The watcher and focus handler copy the fields into the model before calling, so
        // the two normally agree.
        untaxedSum = 0 + partTotalAmount + serviceCallAmount + laborAmount +parsedOtherAmount+ shippingHandlingAmount;

        Utility.log("TaxSales : "+taxSales+" "+untaxedSum+" "+tax);
        // isTaxExempt holds the inverted meaning here: true means the tax is added.
        double total = untaxedSum + (invoiceDetails.isTaxExempt()?tax:0);


        // The unrounded total goes into both models. refreshTotalNDue then overwrites
        // clsAccDetails with the rounded value, but not clsInvoice.
        clsInvoice.setTotalInvoiceAmount(String.valueOf(total));
        clsAccDetails.setTotalInvoiceAmount(String.valueOf(total));


        return total;

    }

    /**
     * A new invoice cannot choose the types keyed "1" or "3". An existing one sees the full list.
     * Either way "Select", keyed "0", is put first.
     */
    private void createInvoiceTypeList() {
        listType.clear();
        if (isNewInvoice) {
            for (ClsKeyValue clsKeyValue : MyEnum.getInvoiceTypeList()) {
                if (!(clsKeyValue.getKey().equalsIgnoreCase("1") || clsKeyValue.getKey().equalsIgnoreCase("3")))
                    listType.add(clsKeyValue);
            }
        } else {
            listType.addAll(MyEnum.getInvoiceTypeList());
        }
        listType.add(0, new ClsKeyValue("0", "Select"));
    }

    @NonNull
    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "-" + Utility.convertTwoDigit(calendar.get(Calendar.MONTH) + 1) + "-" + Utility.convertTwoDigit
                (calendar.get(Calendar.DATE)) + "T" + Utility.convertTwoDigit(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Utility.convertTwoDigit
                (calendar
                .get(Calendar.MINUTE)) + ":" + Utility.convertTwoDigit(calendar.get(Calendar.SECOND));
    }

    /**
     * Empties listParts and refills it from the job's part-order queue for the current invoice
     * type, or "0" when there is no invoice yet. Parts lacking an invoice part id get one from
     * generateUniqueId, whose check is against JobInvoices.InvoiceId. Every part is marked new so
     * saveAllData stores it as new.
     */
    private void setDefaultPartsValue() {
        if (listParts != null && listParts.size() > 0) {
            listParts.clear();
        }
        ArrayList<ClsAccountJobParts> list = QueryDatabase.getInstance().getAccountJobPartsDataFromPartOrdersQueue(jobId, (clsInvoice == null ? "0" :
                clsInvoice.getType()));
        Utility.log("TAG", "Default Size : " + list.size());
        for (ClsAccountJobParts clsPart : list) {
            String invoicePartId = Utility.filter(clsPart.getInvoicePartId());
            if (invoicePartId.length() == 0) {
                invoicePartId = generateUniqueId() + "";
            }
            clsPart.setInvoicePartId(invoicePartId);
            clsPart.setNew(true);
        }
        listParts.addAll(list);
    }

    /**
     * Appends the job appointment's performed services, each marked new. Called only from
     * onCreate, so the list is not cleared first.
     */
    private void setDefaultPerfomedServiceValue() {
        ArrayList<ClsServicePerformed> list = QueryDatabase.getInstance().getServicePerformedListFromJobAppointment(jobId);
        Utility.log("TAG", "Default Size : " + list.size());
        for (ClsServicePerformed clsServicePerformed : list) {
            clsServicePerformed.setNew(true);
        }
        listServicePerformeds.addAll(list);
    }



    /**
     * Resetting the static flag means the next instance opens an existing invoice unless the
     * caller sets it again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        isNewInvoice = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_accounting, container, false);
    }

    /**
     * Binds the views and wires every row and button to onClick. The spinner is populated with
     * listType and set to any known type. The parts line is then computed, which also stores the
     * parts count and total in clsAccDetails.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        relTop = (LinearLayout) view.findViewById(R.id.relTop);
        
        relManageAccounting = (RelativeLayout) view.findViewById(R.id.relManageAccounting);
        relEquipments = (RelativeLayout) view.findViewById(R.id.relEquipments);
        relServicePerformed = (RelativeLayout) view.findViewById(R.id.relServicePerformed);
        relParts = (RelativeLayout) view.findViewById(R.id.relParts);
        relAccount = (RelativeLayout) view.findViewById(R.id.relAccount);
        linearServiceCallLabor = (LinearLayout) view.findViewById(R.id.linearServiceCallLabor);
        relWarranty = (RelativeLayout) view.findViewById(R.id.relWarranty);
        viewWarranty = view.findViewById(R.id.viewWarranty);
        relBillingLocation = (RelativeLayout) view.findViewById(R.id.relBillingLocation);
        relOtherDetails = (RelativeLayout) view.findViewById(R.id.relOtherDetails);
        checkShowFunds = (CheckBox) view.findViewById(R.id.checkShowFunds);
        checkShowFunds.setOnCheckedChangeListener(this);

        edtServiceCall = (EditText) view.findViewById(R.id.edtServiceCall);
        edtLabor = (EditText) view.findViewById(R.id.edtLabor);

        imgServiceCall = (ImageView) view.findViewById(R.id.imgServiceCall);
        imgLabor = (ImageView) view.findViewById(R.id.imgLabor);

        imgServiceCall.setOnClickListener(this);
        imgLabor.setOnClickListener(this);

        txtReceiveFunds = (TextView) view.findViewById(R.id.txtReceiveFunds);
        txtReceiveFunds.setOnClickListener(this);

        TextView txtSendAndEmail = (TextView) view.findViewById(R.id.txtSendAndEmail);
        txtSendAndEmail.setOnClickListener(this);

        TextView txtPresent = (TextView) view.findViewById(R.id.txtPresent);
        txtPresent.setOnClickListener(this);

        txtDue = (TextView) view.findViewById(R.id.txtDue);
        txtUnapply = (TextView) view.findViewById(R.id.txtUnapply);
        txtTotal = (TextView) view.findViewById(R.id.txtTotal);

        LinearLayout linBottom = (LinearLayout) view.findViewById(R.id.linBottom);
        // Color.parseColor throws IllegalArgumentException if the stored theme colour is not a
        // colour string.
        linBottom.setBackgroundColor(Color.parseColor(PreferenceData.getThemeColor()));

        imgSave = (ImageView) view.findViewById(R.id.imgSave);
        imgCancel = (ImageView) view.findViewById(R.id.imgCancel);

        relManageAccounting.setOnClickListener(this);
        relEquipments.setOnClickListener(this);
        relServicePerformed.setOnClickListener(this);
        relParts.setOnClickListener(this);
        relAccount.setOnClickListener(this);
        relWarranty.setOnClickListener(this);
        relBillingLocation.setOnClickListener(this);
        relOtherDetails.setOnClickListener(this);

        imgSave.setOnClickListener(this);
        imgCancel.setOnClickListener(this);

        // The warranty row appears only when invoiceType is "3". The receive-funds button is
        // always shown.
        setBottomWarrantyViewVisibility();
        setBottomReceivePaymentViewVisibility();
        Utility.log("TAG", "Invoice Type main : " + invoiceType);

        // A new invoice shows the top type row and a Save button in place of Email, and hides
        // Present.
        if (isNewInvoice) {
            txtPresent.setVisibility(View.GONE);
            relTop.setVisibility(View.VISIBLE);
            txtSendAndEmail.setText("Save");
        } else {
            txtPresent.setVisibility(View.VISIBLE);
            relTop.setVisibility(View.GONE);
            txtSendAndEmail.setText("Email");
        }

        spinnerType = (CustomSpinner) view.findViewById(R.id.spinnerType);
        // An existing invoice's type is shown but cannot be changed.
        if (!isNewInvoice) {
            spinnerType.setViewOnly();
        }
        // On the first display clsInvoice is still null here, since setData runs later in
        // onActivityCreated, so a selection fired during setup changes nothing. Afterwards a
        // selection stores the type, sets invoiceType, reloads the parts for that type and
        // recomputes the total and due.
        spinnerType.setOnItemSelected(new OnItemSelected() {
            @Override
            public void onItemSelected(Object item) {

                if(clsInvoice!=null) {
                    ClsKeyValue selectedType = (ClsKeyValue) item;
                    clsInvoice.setType(selectedType.getKey());
                    Utility.log("TAG", "Invoice Type Selected Key   : " + selectedType.getKey());
                    Utility.log("TAG", "Invoice Type Selected Value : " + selectedType.getValue());

                    if (isNewInvoice) {
                        clsAccDetails.setType(selectedType.getKey());
                    }

                    // Copies the type into invoiceType, which relAccount checks before it opens.
                    setInvoiceType(clsInvoice.getType());
                    // Only listParts is reloaded. For an existing invoice the parts line and total
                    // are read back from the database by invoiceId.
                    setDefaultPartsValue();
                    setPartCountInTextview();
                    double total = calculateTotalInvoiceAmount(clsInvoice);
                    clsAccDetails.setTotalInvoiceAmount(Utility.getTwoDecimal(total) + "");

                    double received = Utility.isNotEmpty(clsInvoice.getPaidAmount()) ? Double.parseDouble(clsInvoice.getPaidAmount()) : 0;
                    // Due is total minus the paid amount and is shown as 0 when negative. Example:
                    // total 202 with paid 250 shows 0.0.
                    double due = total - Double.parseDouble(Utility.isNotEmpty(Utility.filter(received + "")) ? Utility.filter(received + "").replace(",", "") : "0.0");

                    txtTotal.setText(Utility.getTwoDecimal(total) + "");
                    txtDue.setText(Utility.getTwoDecimal(due < 0 ? 0 : due) + "");

                    Utility.log("TAG", "Final Total selected :: " + total);
                }

            }
        });
        spinnerType.setData(listType);
        // True when the view is rebuilt on return from a sub-screen, since the instance keeps
        // clsInvoice.
        if (clsInvoice != null) {
            spinnerType.setSelectedKey(clsInvoice.getType());
        }
        spinnerType.setDefaultSelection();

        txtPartQtyTotal = (TextView) view.findViewById(R.id.txtPartQtyTotal);
        txtPartQtyTotal.setText("" + getPartsQuantityTotalInClsAccDetails());
    }

    /**
     * Lets code set the field text without firing the watcher. Otherwise a programmatic setText
     * would recompute the total and, for an existing invoice, write to the database.
     */
    private void setTextChangeListeners(boolean isadd) {
        if (isadd) {
            edtServiceCall.addTextChangedListener(textChangeListener);
            edtLabor.addTextChangedListener(textChangeListener);
        } else {
            edtServiceCall.removeTextChangedListener(textChangeListener);
            edtLabor.removeTextChangedListener(textChangeListener);
        }
    }

    private void setPartCountInTextview() {
        if (txtPartQtyTotal != null) {
            txtPartQtyTotal.setText("" + getPartsQuantityTotalInClsAccDetails());
        }
    }

    private void setBottomReceivePaymentViewVisibility() {
        txtReceiveFunds.setVisibility(View.VISIBLE);
    }

    private void setBottomWarrantyViewVisibility() {
        String type = Utility.filter(invoiceType);
        if (type.equalsIgnoreCase("3")) {
            viewWarranty.setVisibility(View.VISIBLE);
            relWarranty.setVisibility(View.VISIBLE);
        } else {
            viewWarranty.setVisibility(View.GONE);
            relWarranty.setVisibility(View.GONE);
        }
    }

    /**
     * A new invoice uses the in-memory parts; an existing one reads its saved parts by invoiceId.
     */
    private ArrayList<ClsAccountJobParts> getPartArrayList() {
        return isNewInvoice ? listParts : QueryDatabase.getInstance().getAccountJobPartsData(invoiceId);
    }

    /**
     * Sums quantity and price times quantity, storing both in clsAccDetails and partsPriceTotal.
     * It returns the label text. Example: price "1,250.50" and quantity "2" give a price of 1250.5
     * once the comma is stripped, so the total is 2501.0 and the label starts "(2)  ". Quantity
     * goes through Integer.parseInt, so text such as "1.5" throws. The method needs an attached
     * activity for the currency string.
     */
    private String getPartsQuantityTotalInClsAccDetails() {
        int totalQty = 0;
        ArrayList<ClsAccountJobParts> list = getPartArrayList();

        partsPriceTotal = 0;
        if (list != null && list.size() > 0) {
            for (ClsAccountJobParts clsAccountJobParts : list) {
                double price = Utility.isNotEmpty(clsAccountJobParts.getPrice()) ? Utility.getTwoDecimal(Double.parseDouble(clsAccountJobParts.getPrice().replace(",", ""))) : 0;
                double qty = Utility.isNotEmpty(clsAccountJobParts.getQty()) ? Integer.parseInt(clsAccountJobParts.getQty()) : 0;

                totalQty += qty;
                partsPriceTotal += (price * qty);
            }
        }
        clsAccDetails.setPartsQtyCount(totalQty + "");
        clsAccDetails.setPartsTotalAmount(partsPriceTotal + "");
        return "(" + totalQty + ")  " + getString(R.string.total_) + getActivity().getString(R.string.currency_symbol) + partsPriceTotal;
    }

    /**
     * Value from the last parts-line computation, not recomputed.
     */
    public double getPartsPriceTotal() {
        return partsPriceTotal;
    }

    /**
     * Parses the total shown on screen. Text Double.parseDouble cannot read throws
     * NumberFormatException.
     */
    public double getTotalInvoice() {
        return Double.parseDouble(txtTotal.getText().toString());
    }

    /**
     * setData must run here, after onViewCreated, because it writes to the views and spinner that
     * method binds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEnabled(isEnabled);
        setData();
    }

    /**
     * The spinner is enabled only for a new invoice. The argument plays no part.
     */
    private void setEnabled(boolean enabled) {
        spinnerType.setEnabled(isNewInvoice);
    }

    /**
     * Sets the header title, turns the nav menu off and, for a changed new invoice, restores the
     * amount fields and totals.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Accounting");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);

        // isChanged() is false for existing invoices, so only a new invoice that has been changed
        // restores its fields and totals (parts and amounts of sub-screens) on return from another
        // screen. The watcher is detached for the same reason as in setData.
        if (isChanged()) {
            Utility.log("SetData: ServiceCall : " + clsInvoice.getServiceCallRate());
            setTextChangeListeners(false);
            edtServiceCall.setText(Utility.filter(clsInvoice.getServiceCallRate()));
            edtLabor.setText(Utility.isNotEmpty(clsInvoice.getLaborRate()) ? clsInvoice.getLaborRate() : "0.0");
            setTextChangeListeners(true);
            refreshTotalNDue();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MainFragmentActivity.setCurrentTop(ManageAccountingDetailsFragment.class.getSimpleName());
    }

    /**
     * Handles every clickable view. Most rows open a sub-screen with the invoice and job ids; the
     * two toggle icons change which amounts are taxed and recompute.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCancel:
                ((MainFragmentActivity) getActivity()).goBack();
                break;
            case R.id.relWarranty:
                ManageWarrantyFragment warrantyFragment = new ManageWarrantyFragment();
                warrantyFragment.setInvoiceId(invoiceId);
                warrantyFragment.setInvoiceType(invoiceType);
                ((MainFragmentActivity) getActivity()).switchFragment(warrantyFragment, ManageWarrantyFragment.class.getSimpleName(), true);
                break;
            case R.id.imgServiceCall:
                // Toggles whether the service call is taxed, in both models. Switching it on also
                // sets the inverted tax flag to true, so tax starts being added to the total even
                // for a job that was tax-exempt.
                boolean isServiceCall = !clsInvoice.isServiceCallRate();
                clsInvoice.setIsServiceCallRate(isServiceCall);
                clsAccDetails.setIsServiceCallRate(isServiceCall);

                if(clsInvoice.isServiceCallRate() && !clsInvoice.isTaxExempt()){
                    clsInvoice.setIsTaxExempt(true);
                    clsAccDetails.setIsTaxExempt(true);
                }

                setServiceCallCheckUnChecked();
                refreshTotalNDue();
                break;
            case R.id.imgLabor:
                // Same as the service call toggle, but for labor.
                boolean laborRate = !clsInvoice.isLaborRate();
                clsInvoice.setIsLaborRate(laborRate);
                clsAccDetails.setIsLaborRate(laborRate);

                if(clsInvoice.isLaborRate() && !clsInvoice.isTaxExempt()){
                    clsInvoice.setIsTaxExempt(true);
                    clsAccDetails.setIsTaxExempt(true);
                }

                setLaborCheckUnChecked();
                refreshTotalNDue();

                break;
            case R.id.relOtherDetails:
                ManageAccDetailsOtherFragment otherFragment = new ManageAccDetailsOtherFragment();
                otherFragment.setInvoiceId(invoiceId);
                otherFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(otherFragment, ManageAccDetailsOtherFragment.class.getSimpleName(), true);
                break;
            case R.id.relBillingLocation:

                ManageAccDetailsBillingLocationFragment billingLocationFragment = new ManageAccDetailsBillingLocationFragment();
                billingLocationFragment.setInvoiceId(invoiceId);
                billingLocationFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(billingLocationFragment, ManageAccDetailsBillingLocationFragment.class.getSimpleName(), true);

                break;
            case R.id.relManageAccounting:
                ManageAccDetailsViewFragment manageAccDetailsViewFragment = new ManageAccDetailsViewFragment();
                manageAccDetailsViewFragment.setInvoiceId(invoiceId);
                manageAccDetailsViewFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(manageAccDetailsViewFragment, ManageAccDetailsViewFragment.class.getSimpleName(), true);
                break;
            case R.id.relEquipments:
                ManageEquipmentInvoiceFragment equipmentFragment = new ManageEquipmentInvoiceFragment();
                equipmentFragment.setInvoiceId(invoiceId);
                equipmentFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(equipmentFragment, ManageEquipmentInvoiceFragment.class.getSimpleName(), true);
                break;
            case R.id.relParts:


                AccountPartFragment partFragment = new AccountPartFragment();
                partFragment.setInvoiceId(invoiceId);
                partFragment.setJobId(jobId);

                ((MainFragmentActivity) getActivity()).switchFragment(partFragment, AccountPartFragment.class.getSimpleName(), true);

                break;
            case R.id.relServicePerformed:
                ServicePerformedFragment servicePerformedFragment = new ServicePerformedFragment();
                servicePerformedFragment.setInvoiceId(invoiceId);
                servicePerformedFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(servicePerformedFragment, ServicePerformedFragment.class.getSimpleName(), true);
                break;
            case R.id.relAccount:
                // Needs a type first. For a new invoice of type "2" or "4" it passes the
                // customer's paid amount as unapplied funds, and for other new types an empty
                // string. For an existing invoice nothing is passed.
                if (Utility.isNotEmpty(invoiceType)) {
                    ManageAccountFragment accountFragment = new ManageAccountFragment();
                    accountFragment.setCustId(custId);
                    accountFragment.setInvoiceId(invoiceId);
                    accountFragment.setJobId(jobId);
                    if (isNewInvoice && clsAccDetails != null && clsAccDetails.getType() != null) {
                        if (Utility.filter(clsAccDetails.getType()).equalsIgnoreCase("2") || Utility.filter(clsAccDetails.getType()).equalsIgnoreCase("4")) {
                            String unApplyAmt = QueryDatabase.getInstance().getPaidAmount(custId);
                            Utility.log("TAG", "Paid Amount : " + unApplyAmt);
                            accountFragment.setUnApplyAmt(unApplyAmt);
                        } else {
                            accountFragment.setUnApplyAmt("");
                        }
                    }
                    ((MainFragmentActivity) getActivity()).switchFragment(accountFragment, ManageAccountFragment.class.getSimpleName(), true);
                } else {
                    MainFragmentActivity.toast(getActivity(), "Please select invoice type");
                }
                break;

            case R.id.txtPresent:
                onClickPresent();
                break;

            case R.id.txtSendAndEmail:
                // A new invoice saves and then offers Present or email. An existing one goes
                // straight to the email dialog.
                if (isNewInvoice) {
                    saveAllData(true);
                } else {
                    // In this branch isNewInvoice is false, so E_MAIL is what gets passed.
                    int type = isNewInvoice ? EmailJobDialogFragment.FROM_INVOICE_DETAIL : E_MAIL;
                    EmailJobDialogFragment fragmentPresentInvoice = EmailJobDialogFragment.newInstance(type, invoiceId, jobId, custId);
                    ((MainFragmentActivity) getActivity()).showDialog(fragmentPresentInvoice);
                }
                break;

            case R.id.txtReceiveFunds:
                ReceivePaymentPopupFragment receivePaymentPopupFragment = new ReceivePaymentPopupFragment();
                receivePaymentPopupFragment.setCustId(custId);
                receivePaymentPopupFragment.setJobId(jobId);
                // Passes the due text as shown on screen.
                receivePaymentPopupFragment.setDueAmt(getDueAmount());
                receivePaymentPopupFragment.setIsFrom(ReceivePaymentPopupFragment.IS_FROM_INVOICE);
                ((MainFragmentActivity) getActivity()).switchFragment(receivePaymentPopupFragment, ReceivePaymentPopupFragment.class.getSimpleName
                        (), true);
                break;
            case R.id.imgSave:
                // Saves and, when validation passes, goes back.
                saveAllData(false);
                break;
        }
    }

    @NonNull
    public String getDueAmount() {
        return Utility.filter(txtDue.getText().toString());
    }

    /**
     * Collects the due amount, total, parts total, unapplied funds and show-funds state from the
     * screen, then opens the present view.
     */
    private void onClickPresent() {
        ManageAccountingPresentDetailsFragment fragObj = ManageAccountingPresentDetailsFragment.newInstance(invoiceId, invoiceType, getDueAmount(),
                getTotalInvoice(), getPartsPriceTotal(), getUnApplyFunds(), checkShowFunds.isChecked());
        Utility.log("TAG", "jobId?" + jobId + "& custId?" + custId);
        ((MainFragmentActivity) getActivity()).switchFragment(fragObj, ManageAccountingPresentDetailsFragment.class.getSimpleName(), true);
    }

    /**
     * Any text Double.parseDouble rejects, including blank, gives 0.
     */
    private double getUnApplyFunds() {
        try {
            return Double.parseDouble(txtUnapply.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Shows unapplied funds, picks the invoice model, fills total and due by invoice type, then
     * loads the amount fields and toggle icons. For an existing invoice it also brings the stored
     * parts total in line with the parts. data[2] from getReceivePaymentInvoiceTotalData serves as
     * both the unapplied-funds text and the received amount.
     */
    private void setData() {
        String[] data = QueryDatabase.getInstance().getReceivePaymentInvoiceTotalData(custId);
        txtUnapply.setText(Utility.filter(data[2]));
        Utility.log("TAG", "" + invoiceId);
        QueryDatabase.getInstance().getManageAccountDueData(invoiceId);

        if (isNewInvoice) {
            // A new invoice's screen model and saved model become the same object, so screen edits
            // reach saveAllData directly.
            clsInvoice = clsAccDetails;

            clsInvoiceTemp = clsInvoice;
            isNewInvoiceFrom = true;


            // Checking the box fires onCheckedChanged when the state changes, which shows the
            // account and amount rows.
            checkShowFunds.setChecked(true);
        } else {
            clsInvoice = QueryDatabase.getInstance().getInvoiceDataFromJobInvoice(invoiceId);
            // The stored flag is inverted on load: true means tax is applied.
            clsInvoice.setIsTaxExempt(!clsInvoice.isTaxExempt());
            clsInvoiceTemp = clsInvoice;
            checkShowFunds.setChecked(clsInvoiceTemp.isShowFund());
            isNewInvoiceFrom = false;
        }

        // Never null for a new invoice, since clsAccDetails is created when the field is declared
        // and again in onCreate.
        if (clsInvoice == null) {
            return;
        }

        double total = 0, due;

        if (Utility.isNotEmpty(clsInvoice.getTotalInvoiceAmount())) {
            total = Double.parseDouble(clsInvoice.getTotalInvoiceAmount());
        }

        double paid = 0;

        if (Utility.isNotEmpty(clsInvoice.getPaidAmount())) {
            paid = Double.parseDouble(clsInvoice.getPaidAmount());
        }

        Utility.log("TAG", "Invoice Type : " + invoiceType + "   clsAccDetails : " + clsAccDetails + "   isNew : " + isNewInvoice);

        // No type: the total is computed on the first run only, the received amount becomes the
        // paid amount and due is clamped at 0. Types other than "2" and "4" use the stored total
        // and stored paid amount, and due is not clamped. Types "2" and "4" subtract data[2] from
        // the stored total and clamp at 0.
        if (!Utility.isNotEmpty(invoiceType)) {
            Utility.log("TAG", "Invoice Type isFromExecuteOnCreate :  " + isExecuteFromOnCreate);
            if (isExecuteFromOnCreate)
                total = calculateTotalInvoiceAmount(clsInvoice);

            isExecuteFromOnCreate = false;

            double received = 0;
            if (Utility.isNotEmpty(Utility.filter(data[2]))) {
                received = Double.parseDouble(Utility.filter(data[2]).replace(",", ""));
            }

            clsInvoice.setPaidAmount(received + "");
            clsInvoice.setTotalInvoiceAmount(total + "");

            due = total - received;
            txtTotal.setText("" + Utility.getTwoDecimal(total));
            txtDue.setText("" + Utility.getTwoDecimal((due < 0 ? 0 : due)));
        } else if (!Utility.filter(invoiceType).equalsIgnoreCase("2") && !Utility.filter(invoiceType).equalsIgnoreCase("4")) {
            txtTotal.setText("" + Utility.getTwoDecimal(total));
            txtDue.setText("" + Utility.getTwoDecimal(total - paid));
        } else {
            due = total - (Utility.isNotEmpty(Utility.filter(data[2])) ? Double.parseDouble(Utility.filter(data[2]).replace(",", "")) : 0);
            txtTotal.setText("" + Utility.getTwoDecimal(total));
            txtDue.setText("" + Utility.getTwoDecimal((due < 0 ? 0 : due)));
        }

        spinnerType.setSelectedKey(clsInvoice.getType());
        spinnerType.setSelection();

        Utility.log("SetData: ServiceCall : " + clsInvoice.getServiceCallRate());

        // The watcher is detached while the fields are filled, so loading does not recompute or
        // write to the database.
        setTextChangeListeners(false);
        edtServiceCall.setText(Utility.filter(clsInvoice.getServiceCallRate()));
        edtLabor.setText(Utility.isNotEmpty(clsInvoice.getLaborRate()) ? clsInvoice.getLaborRate() : "0.0");
        setTextChangeListeners(true);

        setServiceCallCheckUnChecked();
        setLaborCheckUnChecked();

        // An existing invoice's parts total follows its parts (as a new invoice's does): shown,
        // stored and uploaded.
        if (!isNewInvoice && Utility.getTwoDecimal(partsPriceTotal) != getDoubleValue(clsInvoice.getPartsTotalAmount())) {
            clsInvoice.setPartsTotalAmount(clsAccDetails.getPartsTotalAmount());
            refreshTotalNDue();
        }
    }

    /**
     * Shows the checked or unchecked icon for whether the service call is taxed.
     */
    private void setServiceCallCheckUnChecked() {
        Utility.log("Service Call Value : " + clsInvoice.isServiceCallRate());
        imgServiceCall.setImageResource(clsInvoice.isServiceCallRate() ? R.drawable.ic_chk_selected_blue : R.drawable.ic_chk_normal_blue);
    }

    /**
     * Same as the service call icon, but for labor.
     */
    private void setLaborCheckUnChecked() {
        Utility.log("Service Call Value : " + clsInvoice.isLaborRate());
        imgLabor.setImageResource(clsInvoice.isLaborRate() ? R.drawable.ic_chk_selected_blue : R.drawable.ic_chk_normal_blue);
    }

    /**
     * Copies only invoice id and number, type, technician and three company fields. Billing,
     * amounts and flags in clsAccDetails stay as they are.
     */
    private void setManageAccountDataToClsAccountDetails(ClsMngAccInvoiceDetails clsDetail) {
        clsAccDetails.setInvoiceId(clsDetail.getInvoiceId());
        clsAccDetails.setInvoiceNo(clsDetail.getInvoiceNo());
        clsAccDetails.setType(clsDetail.getType());
        clsAccDetails.setTechnicianId(clsDetail.getTechnicianId());
        clsAccDetails.setCompanyName(clsDetail.getCompanyName());
        clsAccDetails.setCompanyAddress(clsDetail.getCompanyAddress());
        clsAccDetails.setCompanyZip(clsDetail.getCompanyZip());
    }

    /**
     * Empty or null counts as 0, and so does text that does not parse as a double.
     */
    private double getDoubleValue(String value) {
        try {
            return Utility.isNotEmpty(value) ? Double.parseDouble(Utility.filter(value)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Unlike calculateTotalInvoiceAmount, it sums all five amounts whatever their flags are. It
     * also re-reads the tax settings, overwriting the three fields. When isWithTax is true, it
     * adds the rate times the full sum and stores that tax in clsAccDetails. Example: sum 200,
     * rate 0.05 gives tax 10.00 and total 210. The paid amount is only logged.
     */
    private double getTotalInvoiceAmount(ClsMngAccInvoiceDetails mngAccInvoiceDetails, boolean isWithTax) {
        double partTotalAmount = getDoubleValue(mngAccInvoiceDetails.getPartsTotalAmount());
        double serviceCallAmount = getDoubleValue(mngAccInvoiceDetails.getServiceCallRate());
        double laborAmount = getDoubleValue(mngAccInvoiceDetails.getLaborRate());
        double otherAmount = getDoubleValue(mngAccInvoiceDetails.getOtherAmount());
        double shippingHandlingAmount = getDoubleValue(mngAccInvoiceDetails.getShippingAmount());

        Utility.log("tag", "-----------------------------");
        Utility.log("tag", "----partTotalAmount : " + partTotalAmount);
        Utility.log("tag", "----serviceCallAmount : " + serviceCallAmount);
        Utility.log("tag", "----laborAmount : " + laborAmount);
        Utility.log("tag", "----otherAmount : " + otherAmount);
        Utility.log("tag", "----shippingHandlingAmount : " + shippingHandlingAmount);

        double total = 0 + partTotalAmount + serviceCallAmount + laborAmount + otherAmount + shippingHandlingAmount;

        Object[] data = QueryDatabase.getInstance().getJobInVoiceTaxSalesAndTxbService(getJobId());
        txbService = Utility.filter((String)data[0]);
        taxSales = Utility.isNotEmpty(Utility.filter((String)data[1])) ? Double.parseDouble((String)data[1])  : 0;
        txbFreight = Utility.filter((String)data[2]);
        Utility.log("TAG","TxbService:Sales:Freight ==> "+txbService+":"+taxSales+":"+txbFreight);

        double itemTax = Utility.getTwoDecimal(taxSales * total);
        if (isWithTax) {
            clsAccDetails.setTax("" + Utility.getTwoDecimal(itemTax));
            total += itemTax;
        }

        double paidAmount = getDoubleValue(mngAccInvoiceDetails.getPaidAmount());
        Utility.log("TAG", "Due Amount : " + total + " " + paidAmount + " " + Utility.getTwoDecimal(total - paidAmount));

        return total;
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

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    /**
     * Pads jobId to six characters with leading zeros and appends one more than the invoices
     * already on the job. Example: "123" with 2 invoices gives "000123-3". A jobId longer than six
     * characters makes substring throw.
     */
    private String generateInVoiceId() {
        int count = QueryDatabase.getInstance().getCount("JobInvoices", "JobId", String.valueOf(jobId));
        String prefix = "000000";
        String sub = prefix.substring(jobId.length());
        return sub + jobId + "-" + (count + 1);
    }

    /**
     * Draws a random non-negative int below Integer.MAX_VALUE - 1. It draws again, recursively,
     * while that value already exists as an InvoiceId in JobInvoices.
     */
    private int generateUniqueId() {
        int i = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));
        boolean isExist = QueryDatabase.getInstance().checkIdExists("JobInvoices", "InvoiceId", String.valueOf(i));
        if (isExist) {
            // Each retry draws again and checks the database again, so collisions deepen the
            // recursion.
            return generateUniqueId();
        } else {
            return i;
        }
    }

    /**
     * Writes the whole invoice against invoiceId in order: identity and company, billing and
     * location, other details, equipment rows, performed services, parts, then amounts and flags.
     * Nothing is written unless clsAccDetails is non-null and checkValidation passes. Afterwards
     * it either asks about presenting or goes back.
     */
    public void saveAllData(boolean isFromSendAndEmail) {
        Utility.log("============updatesaveAllData============");
        if (clsAccDetails == null) {
            return;
        }

        if (!checkValidation()) {
            return;
        }

        ContentValues invoiceValues = new ContentValues();
        invoiceValues.put("InvoiceId", clsAccDetails.getInvoiceId());
        invoiceValues.put("InvoiceNumber", clsAccDetails.getInvoiceNo());
        invoiceValues.put("InvoiceType", clsAccDetails.getType());
        invoiceValues.put("CreatedBy", PreferenceData.getUserId());
        invoiceValues.put("CreatedDate", Utility.convertMillisToDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
        invoiceValues.put("ModifiedBy", PreferenceData.getUserId());
        invoiceValues.put("ModifiedDate", Utility.convertMillisToDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
        invoiceValues.put("JobId", jobId);
        invoiceValues.put("TechnicianId", clsAccDetails.getTechnicianId());

        invoiceValues.put("CompanyName", clsAccDetails.getCompanyName());
        invoiceValues.put("ComapnyAddress", clsAccDetails.getCompanyAddress());
        invoiceValues.put("CompanyZip", clsAccDetails.getCompanyZip());

        // Rows are addressed by the invoiceId field, while the values carry clsAccDetails's id.
        // For a new invoice onCreate gives both the same value.
        QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, invoiceValues);

        ContentValues billingLocationValues = new ContentValues();
        billingLocationValues.put("BillingName", clsAccDetails.getBillingName());
        billingLocationValues.put("BillingApartmentNo", clsAccDetails.getBillingApartmentNo());
        billingLocationValues.put("BillingAddress", clsAccDetails.getBillingAddress());
        billingLocationValues.put("BillingCityState", clsAccDetails.getBillingCityState());
        billingLocationValues.put("BillingZip", clsAccDetails.getBillingZip());
        billingLocationValues.put("BillingPhone", clsAccDetails.getBillingPhone());

        billingLocationValues.put("LocationName", clsAccDetails.getLocationName());
        billingLocationValues.put("LocationApartmentNo", clsAccDetails.getLocationApartmentNo());
        billingLocationValues.put("LocationAddress", clsAccDetails.getLocationAddress());
        billingLocationValues.put("LocationCityState", clsAccDetails.getLocationCityState());
        billingLocationValues.put("LocationZip", clsAccDetails.getLocationZip());
        billingLocationValues.put("LocationPhone", clsAccDetails.getLocationPhone());

        QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, billingLocationValues);

        ContentValues otherValues = new ContentValues();
        otherValues.put("CustomerComplaint", clsAccDetails.getCustomerComplaint());
        otherValues.put("CallTakenDate", clsAccDetails.getDateCallTaken());
        otherValues.put("CompleteDate", clsAccDetails.getDateCompleted());
        otherValues.put("AuthNo", clsAccDetails.getAuthNo());
        otherValues.put("DateServiceStarted", clsAccDetails.getDateServiceStarted());

        QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, otherValues);

        ContentValues equipmentValues = new ContentValues();
        Utility.log("TAG", "Job Equipment size : " + listEquipment.size());
        // One ContentValues is reused and cleared per item. The database is opened and closed
        // around each insert.
        for (ClsEquipment clsEquipment : listEquipment) {
            equipmentValues.clear();
            equipmentValues.put("InvoiceEquipmentId", clsEquipment.getCustEquipId());
            equipmentValues.put("InvoiceId", clsEquipment.getInvoiceId());
            equipmentValues.put("BrandId", clsEquipment.getBrandId());
            equipmentValues.put("ApplianceTypeId", clsEquipment.getApplianceTypeId());
            equipmentValues.put("TypeId", clsEquipment.getTypeId());
            equipmentValues.put("HasESA", clsEquipment.isHasESA());
            equipmentValues.put("ESARefNo", clsEquipment.getEsaRefNo());
            equipmentValues.put("ExpiresDate", clsEquipment.getExpires());
            equipmentValues.put("PurchaseDate", clsEquipment.getPurchase());
            equipmentValues.put("Dealer", clsEquipment.getDealer());
            equipmentValues.put("Model", clsEquipment.getModel());
            equipmentValues.put("Serial", clsEquipment.getSerial());
            equipmentValues.put("MFG", clsEquipment.getMfg());
            equipmentValues.put("Location", clsEquipment.getLocation());
            equipmentValues.put("FilterType", clsEquipment.getFilterType());
            equipmentValues.put("Size", clsEquipment.getSize());
            equipmentValues.put("Quantity", clsEquipment.getQuantity());
            equipmentValues.put("Notes", clsEquipment.getNote());
            equipmentValues.put("IsActive", true);

            equipmentValues.put("Attachment", clsEquipment.getAttachment());
            equipmentValues.put("AttachmentUrl", clsEquipment.getAttachmentUrl());

            // New items are stamped unsynced with the current time; others keep their stored sync
            // state.
            if (clsEquipment.isNew()) {
                equipmentValues.put("IsNew", clsEquipment.isNew());
                equipmentValues.put("is_sync", false);
                equipmentValues.put("sync_date", Utility.getCurrentSyncDateTime());
                equipmentValues.put("sync_date_millis", System.currentTimeMillis());
            } else {
                equipmentValues.put("is_sync", clsEquipment.isSync());
                equipmentValues.put("sync_date", clsEquipment.getSyncDate());
                equipmentValues.put("sync_date_millis", clsEquipment.getSyncMillis());
            }

            equipmentValues.put("IsRemoved", clsEquipment.isRemoved());
            equipmentValues.put("CreatedBy", clsEquipment.getCreatedBy());
            equipmentValues.put("CreatedDate", clsEquipment.getCreatedDate());
            equipmentValues.put("ModifiedBy", clsEquipment.getModifiedBy());
            equipmentValues.put("ModifiedDate", clsEquipment.getModifiedDate());


            QueryDatabase.getInstance().openDb();
            QueryDatabase.getInstance().insertToInvoiceEquipmentsTable(equipmentValues);
            QueryDatabase.getInstance().closeDb();
        }

        ContentValues servicePerformedValues = new ContentValues();
        // IsNew and IsDeleted are set only for new services. Every service is marked unsynced with
        // the current time.
        for (ClsServicePerformed clsServicePerformed : listServicePerformeds) {
            servicePerformedValues.clear();
            servicePerformedValues.put("StartTime", clsServicePerformed.getStartTime());
            servicePerformedValues.put("EndTime", clsServicePerformed.getEndTime());
            servicePerformedValues.put("Description", clsServicePerformed.getDesc());
            servicePerformedValues.put("InvoiceId", invoiceId);
            servicePerformedValues.put("JobId", jobId);
            if (clsServicePerformed.isNew()) {
                servicePerformedValues.put("IsNew", true);
                servicePerformedValues.put("IsDeleted", false);
            }
            servicePerformedValues.put("ServicePerformedId", clsServicePerformed.getServicePerformedId());
            servicePerformedValues.put("is_sync", false);
            servicePerformedValues.put("sync_date", Utility.getCurrentSyncDateTime());
            servicePerformedValues.put("sync_date_millis", System.currentTimeMillis());
            QueryDatabase.getInstance().updateServicePerformedDataToJobAppointment(servicePerformedValues);
        }

        ContentValues partValues = new ContentValues();
        // Every part is marked unsynced and given the current user and time as creator and
        // modifier.
        for (ClsAccountJobParts clsAccountJobParts : listParts) {
            partValues.clear();
            partValues.put("invoicePartId", clsAccountJobParts.getInvoicePartId());
            partValues.put("InvoiceId", invoiceId);
            partValues.put("PartNumber", clsAccountJobParts.getPartNo());
            partValues.put("Description", clsAccountJobParts.getDesc());
            partValues.put("Quantity", clsAccountJobParts.getQty());
            partValues.put("PartInvoiceNumber", clsAccountJobParts.getPartInvoice());
            partValues.put("PartsDistributorNumber", clsAccountJobParts.getPartDistributor());
            partValues.put("JobId", jobId);
            partValues.put("Price", clsAccountJobParts.getPrice());
            partValues.put("PartInvoiceNumber", clsAccountJobParts.getPartInvoice());
            partValues.put("PartsDistributorNumber", clsAccountJobParts.getPartDistributor());
            if (clsAccountJobParts.isNew()) {
                partValues.put("IsNew", true);
            }
            String syncDate = Utility.getCurrentSyncDateTime();
            partValues.put("CreatedBy", PreferenceData.getUserId());
            partValues.put("CreatedDate", Utility.getCurrentSyncDateTime());
            partValues.put("ModifiedBy", PreferenceData.getUserId());
            partValues.put("ModifiedDate", Utility.getCurrentSyncDateTime());
            partValues.put("is_sync", false);
            partValues.put("sync_date", syncDate);
            partValues.put("sync_date_millis", System.currentTimeMillis());
            QueryDatabase.getInstance().openDb();
            QueryDatabase.getInstance().insertToInvoicePartsTable(partValues);
            QueryDatabase.getInstance().closeDb();
        }


        ContentValues amountValues = new ContentValues();

        // Empty amounts are stored as "0.0" and an empty approver as an empty string.
        amountValues.put("PartsTotalAmount", Utility.isNotEmpty(clsAccDetails.getPartsTotalAmount()) ? clsAccDetails.getPartsTotalAmount() : "0.0");
        amountValues.put("ServiceCallRate", Utility.isNotEmpty(clsAccDetails.getServiceCallRate()) ? clsAccDetails.getServiceCallRate() : "0.0");
        amountValues.put("LaborRate", Utility.isNotEmpty(clsAccDetails.getLaborRate()) ? clsAccDetails.getLaborRate() : "0.0");
        amountValues.put("OtherAmount", Utility.isNotEmpty(clsAccDetails.getOtherAmount()) ? clsAccDetails.getOtherAmount() : "0.0");
        amountValues.put("ShippingHandlingAmount", Utility.isNotEmpty(clsAccDetails.getShippingAmount()) ? clsAccDetails.getShippingAmount() : "0.0");
        amountValues.put("Tax", Utility.isNotEmpty(clsAccDetails.getTax()) ? clsAccDetails.getTax() : "0.0");
        amountValues.put("TotalInvoiceAmount", Utility.isNotEmpty(clsAccDetails.getTotalInvoiceAmount()) ? clsAccDetails.getTotalInvoiceAmount
                () : "0.0");
        amountValues.put("PaidAmount", Utility.isNotEmpty(clsAccDetails.getPaidAmount()) ? clsAccDetails.getPaidAmount() : "0.0");

        amountValues.put("IsApproved", clsAccDetails.isApproved());
        amountValues.put("ApprovedBy", Utility.isNotEmpty(clsAccDetails.getApprovedBy()) ? clsAccDetails.getApprovedBy() : "");
        amountValues.put("IsShowFund", clsAccDetails.isShowFund());

        amountValues.put("IsPartsTotalAmount", clsAccDetails.isPartsTotalAmount());
        amountValues.put("IsServiceCallRate", clsAccDetails.isServiceCallRate());
        amountValues.put("IsLaborRate", clsAccDetails.isLaborRate());
        amountValues.put("IsOtherAmount", clsAccDetails.isOtherAmount());
        amountValues.put("IsShippingHandlingAmount", clsAccDetails.isShippingHandlingAmount());

        QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, amountValues);

        // Shown whenever validation passes, for both Save and Save-and-email.
        MainFragmentActivity.toast(getActivity(), "Invoice created successfully");

        if (isFromSendAndEmail) {

            ProgressDialogUtility.showAlertWithClickEvent(getActivity(), R.string.app_name, R.string.would_you_like_to_see_present_invoice, false, true,
                    new ProgressDialogUtility.OnDialogButtonClick() {
                        @Override
                        public void onDialogButtonClick(int which) {
                            // Choice 1 opens the present view. Choice 2 closes the prompt and asks
                            // whether to email.
                            switch (which) {
                                case 1:
                                    onClickPresent();
                                    break;
                                case 2:
                                    ProgressDialogUtility.dismiss();
                                    openEmailDialog(getActivity());
                                    break;
                            }
                        }
                    }, R.string.yes, R.string.no);

        } else {
            ((MainFragmentActivity) getActivity()).goBack();
        }
    }

    /**
     * Yes opens the email dialog for this invoice. No closes the progress dialog and goes back. An
     * exception from show is printed rather than thrown.
     */
    private void openEmailDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.alert_dialog_title).setMessage(R
                .string.would_you_also_like_to_email_)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EmailJobDialogFragment fragmentPresentInvoice = EmailJobDialogFragment.newInstance(EmailJobDialogFragment.FROM_INVOICE_DETAIL, clsAccDetails.getInvoiceId(), jobId, custId);
                        ((MainFragmentActivity) getActivity()).showDialog(fragmentPresentInvoice);
                    }
                });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialogUtility.dismiss();
                ((MainFragmentActivity) getActivity()).goBack();
            }
        });
        AlertDialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks run in this order, and the first failure shows its message and returns false. A
     * service call rate is required only while funds are shown.
     */
    private boolean checkValidation() {
        // Position 0 is the "Select" placeholder; -1 is no type set at all.
        if (spinnerType.getSelectedPos() <= 0) {
            MainFragmentActivity.toast(getActivity(), "Please select invoice type");
            return false;
        }
        if (Utility.filter(clsAccDetails.getTechnicianId()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please select technician");
            return false;
        }
        if (Utility.filter(clsAccDetails.getCompanyName()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter company name");
            return false;
        }
        if (Utility.filter(clsAccDetails.getCompanyAddress()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter company address");
            return false;
        }
        if (Utility.filter(clsAccDetails.getCompanyZip()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter company zip");
            return false;
        }
        if (Utility.filter(clsAccDetails.getDateCallTaken()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please select call taken date");
            return false;
        }
        if (Utility.filter(clsAccDetails.getDateCompleted()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please select completed date");
            return false;
        }
        if (clsAccDetails.isShowFund() && Utility.filter(clsAccDetails.getServiceCallRate()).length() == 0) {
            MainFragmentActivity.toast(getActivity(), getString(R.string.please_enter_service_call_rate));
            return false;
        }
        return true;
    }

    /**
     * Only the show-funds box is handled. It hides or shows the account row and the service call
     * and labor fields. For an existing invoice the choice is saved at once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

        if (buttonView.getId() == R.id.checkShowFunds) {

            clsInvoice.setShowFund(checked);
            clsAccDetails.setShowFund(checked);

            relAccount.setVisibility(checked ? View.VISIBLE : View.GONE);
            linearServiceCallLabor.setVisibility(checked ? View.VISIBLE : View.GONE);

            if (!isNewInvoice) {
                Utility.log("============updateCheckedChanged============");
                ContentValues contentValues = new ContentValues();
                contentValues.put("IsShowFund", checked);
                QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, contentValues);
            }

        }
    }

    /**
     * Only navigates back.
     */
    public void setIsFromSaveAndEmail() {
        ((MainFragmentActivity) getActivity()).goBack();
    }

    /**
     * Always false for an existing invoice. For a new one it is true when the static flag is set,
     * or after setData once the spinner is off the "Select" position. Before setData it is true
     * only when the selected key differs from clsInvoiceTemp's type.
     */
    public boolean isChanged() {
        if (!isNewInvoice) {
            return false;
        }
        if (isChanged) {
            return true;
        }
        if (!isNewInvoiceFrom) {
            if (spinnerType != null && spinnerType.getSelectedPos() != 0) {
                if (!spinnerType.getSelectedKey().equals(clsInvoiceTemp.getType())) {
                    return true;
                }
            }
        } else {
            if (spinnerType != null && spinnerType.getSelectedPos() != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Throws NullPointerException if the first argument is null.
     */
    private boolean isNotMatched(String serviceCallRate, String serviceCallRate1) {
        return !serviceCallRate.equals(serviceCallRate1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.log("tag", "onDestroy");
        // Clears the static flag so the next instance does not see this one's change.
        isChanged = false;
    }


    /**
     * When either amount field loses focus, both fields are copied into both models, with blank
     * becoming "0.00", and the total is recomputed. This is the same work the watcher does.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edtLabor:
                if (!hasFocus) {

                    clsInvoice.setLaborRate(Utility.isNotEmpty(edtLabor.getText().toString().trim()) ? edtLabor.getText().toString().trim() : "0.00");
                    clsInvoice.setServiceCallRate(Utility.isNotEmpty(edtServiceCall.getText().toString().trim()) ? edtServiceCall.getText().toString().trim() : "0.00");

                    clsAccDetails.setLaborRate(Utility.isNotEmpty(edtLabor.getText().toString().trim()) ? edtLabor.getText().toString().trim() : "0.00");
                    clsAccDetails.setServiceCallRate(Utility.isNotEmpty(edtServiceCall.getText().toString().trim()) ? edtServiceCall.getText().toString().trim() : "0.00");

                    refreshTotalNDue();
                }
                break;
            case R.id.edtServiceCall:
                if (!hasFocus) {
                    clsInvoice.setServiceCallRate(Utility.isNotEmpty(edtServiceCall.getText().toString().trim()) ? edtServiceCall.getText().toString().trim() : "0.00");
                    clsInvoice.setLaborRate(Utility.isNotEmpty(edtLabor.getText().toString().trim()) ? edtLabor.getText().toString().trim() : "0.00");

                    clsAccDetails.setServiceCallRate(Utility.isNotEmpty(edtServiceCall.getText().toString().trim()) ? edtServiceCall.getText().toString().trim() : "0.00");
                    clsAccDetails.setLaborRate(Utility.isNotEmpty(edtLabor.getText().toString().trim()) ? edtLabor.getText().toString().trim() : "0.00");

                    refreshTotalNDue();
                }
                break;
        }
    }

    /**
     * Recomputes the total, rounds it to two places for clsAccDetails and the screen, and shows
     * due clamped at 0. Example: total 202 and paid "250" give due 0.0. For an existing invoice it
     * then saves the amounts.
     */
    private void refreshTotalNDue() {
        double total = calculateTotalInvoiceAmount(clsInvoice);
        clsAccDetails.setTotalInvoiceAmount("" + Utility.getTwoDecimal(total));
        txtTotal.setText("" + Utility.getTwoDecimal(total));
        double due = total - (Utility.isNotEmpty(clsInvoice.getPaidAmount()) ? Double.parseDouble(clsInvoice.getPaidAmount()) : 0);
        txtDue.setText("" + Utility.getTwoDecimal(due < 0 ? 0 : due));

        if (!isNewInvoice)
            updateToDatabase();
    }

    /**
     * Saves the amount fields' text, the two toggles and clsInvoice's parts total, tax, total and
     * paid amount, with the current user and time as modifier. For an existing invoice clsInvoice
     * holds the unrounded total from calculateTotalInvoiceAmount.
     */
    private void updateToDatabase() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ServiceCallRate", getText(edtServiceCall));
        contentValues.put("LaborRate", getText(edtLabor));
        contentValues.put("IsServiceCallRate", clsInvoice.isServiceCallRate());
        contentValues.put("IsLaborRate", clsInvoice.isLaborRate());
        contentValues.put("PartsTotalAmount", Utility.isNotEmpty(clsInvoice.getPartsTotalAmount()) ? clsInvoice.getPartsTotalAmount() : "0.0");
        contentValues.put("Tax", Utility.isNotEmpty(clsInvoice.getTax()) ? clsInvoice.getTax() : "0.0");
        contentValues.put("TotalInvoiceAmount", Utility.isNotEmpty(clsInvoice.getTotalInvoiceAmount()) ? clsInvoice.getTotalInvoiceAmount() :
                "0.0");
        contentValues.put("PaidAmount", Utility.isNotEmpty(clsInvoice.getPaidAmount()) ? clsInvoice.getPaidAmount() : "0.0");
        Utility.log("============updateToDatabase============" +isFromFragmentBack);
        contentValues.put("ModifiedBy", PreferenceData.getUserId());
        contentValues.put("ModifiedDate", Utility.convertMillisToDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
        QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, contentValues);
    }

    /**
     * Returns the trimmed field text, or "0.0" when it is empty.
     */
    private String getText(EditText edtText) {
        return Utility.isNotEmpty(edtText.getText().toString()) ? edtText.getText().toString().trim() : "0.0";
    }


}
