/*
 * Edits an invoice's other amount, shipping and handling amount, three tax ticks and approval
 * fields. setData picks the source. For a new invoice it takes the clsAccDetails object of the
 * ManageAccountingDetailsFragment found by tag, and saving changes that object in place. Otherwise
 * it loads the invoice by invoiceId through QueryDatabase, and saving writes a ContentValues
 * update for that id. The static isEnabled flag of ManageAccountingDetailsFragment decides whether
 * anything is editable. A successful save sets that class's static isChanged and goes back.
 */
package com.app.scc.fragmanageaccount;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

/**
 * The invoice's Account screen: the amounts that no other sub-screen edits (other amount, shipping
 * and handling, which amounts are taxed, approval). A new invoice is edited in the hub's
 * clsAccDetails; an existing one is saved to its JobInvoices row.
 */
public class ManageAccountFragment extends Fragment implements View.OnClickListener {
    /**
     * invoiceId must be set before onActivityCreated, since setData loads by it and onClickBtnSave
     * updates by it. unApplyAmt is only displayed.
     */
    private String custId, invoiceId, jobId, unApplyAmt;
    /**
     * Stays null when no invoice is found. Save then does nothing and isChanged reports false.
     */
    private ClsMngAccInvoiceDetails clsInvoice;
    private EditText edtOther, edtShipping, edtApprovedBy;
    private ImageView imgPartsTotal, imgOther, imgShipping;
    private CheckBox checkApproved;
    /**
     * Working copies of the tax ticks, flipped by the images and written back only on save.
     */
    private boolean isPartsTotal, isOther, isShipping;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mng_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In read-only mode the relTop bar is hidden here, and the fields are disabled later in
        // onActivityCreated.
        if (!ManageAccountingDetailsFragment.isEnabled) {
            ((LinearLayout) view.findViewById(R.id.relTop)).setVisibility(View.GONE);
        }
        view.findViewById(R.id.imgSave).setOnClickListener(this);
        view.findViewById(R.id.imgCancel).setOnClickListener(this);

        imgPartsTotal = (ImageView) view.findViewById(R.id.imgPartsTotal);
        imgOther = (ImageView) view.findViewById(R.id.imgOther);
        imgShipping = (ImageView) view.findViewById(R.id.imgShipping);
        imgPartsTotal.setOnClickListener(this);
        imgOther.setOnClickListener(this);
        imgShipping.setOnClickListener(this);
        edtOther = (EditText) view.findViewById(R.id.edtOther);
        edtShipping = (EditText) view.findViewById(R.id.edtShipping);
        edtApprovedBy = (EditText) view.findViewById(R.id.edtApprovedBy);
        checkApproved = (CheckBox) view.findViewById(R.id.checkApproved);
        ((TextView) view.findViewById(R.id.txtUnapply)).setText(Utility.filter(unApplyAmt));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData runs after onViewCreated has bound the views it fills, and before the enable
        // flags are applied.
        setData();
        boolean enabled = ManageAccountingDetailsFragment.isEnabled;
        edtOther.setEnabled(enabled);
        edtShipping.setEnabled(enabled);
        edtApprovedBy.setEnabled(enabled);
        checkApproved.setEnabled(enabled);
        imgPartsTotal.setEnabled(enabled);
        imgOther.setEnabled(enabled);
        imgShipping.setEnabled(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Accounting");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setData() {
        // A new invoice has no stored row yet, so the details fragment's own object is used. Edits
        // made on save land in it directly.
        if (ManageAccountingDetailsFragment.isNewInvoice) {
            Fragment fragment = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                clsInvoice = ((ManageAccountingDetailsFragment) fragment).clsAccDetails;
            }
        } else {
            clsInvoice = QueryDatabase.getInstance().getInvoiceDataFromJobInvoice(invoiceId);
        }
        if (clsInvoice == null)
            return;

        edtOther.setText(Utility.filter(clsInvoice.getOtherAmount()));
        edtShipping.setText(Utility.filter(clsInvoice.getShippingAmount()));
        edtApprovedBy.setText(Utility.filter(clsInvoice.getApprovedBy()));
        checkApproved.setChecked(clsInvoice.isApproved());
        // The ticks start from the loaded values, which is what isChanged compares them against.
        isPartsTotal = clsInvoice.isPartsTotalAmount();
        isOther = clsInvoice.isOtherAmount();
        isShipping = clsInvoice.isShippingHandlingAmount();
        setTaxChecks();
    }

    private void setTaxChecks() {
        imgPartsTotal.setImageResource(isPartsTotal ? R.drawable.ic_chk_selected_blue : R.drawable.ic_chk_normal_blue);
        imgOther.setImageResource(isOther ? R.drawable.ic_chk_selected_blue : R.drawable.ic_chk_normal_blue);
        imgShipping.setImageResource(isShipping ? R.drawable.ic_chk_selected_blue : R.drawable.ic_chk_normal_blue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                onClickBtnSave();
                break;
            case R.id.imgCancel:
                ((MainFragmentActivity) getActivity()).goBack();
                break;
            case R.id.imgPartsTotal:
                // Toggles only flip the local flag and redraw the three images; nothing is stored
                // until save.
                isPartsTotal = !isPartsTotal;
                setTaxChecks();
                break;
            case R.id.imgOther:
                isOther = !isOther;
                setTaxChecks();
                break;
            case R.id.imgShipping:
                isShipping = !isShipping;
                setTaxChecks();
                break;
        }
    }

    public void onClickBtnSave() {
        if (clsInvoice == null)
            return;
        String other = getText(edtOther), shipping = getText(edtShipping);
        // An empty field passes isAmount, so a blank amount is saved as an empty string.
        if (!isAmount(other) || !isAmount(shipping)) {
            MainFragmentActivity.toast(getActivity(), "Please enter a valid amount");
            return;
        }
        if (ManageAccountingDetailsFragment.isNewInvoice) {
            clsInvoice.setOtherAmount(other);
            clsInvoice.setShippingAmount(shipping);
            clsInvoice.setIsPartsTotalAmount(isPartsTotal);
            clsInvoice.setIsOtherAmount(isOther);
            clsInvoice.setIsShippingHandlingAmount(isShipping);
            clsInvoice.setApproved(checkApproved.isChecked());
            clsInvoice.setApprovedBy(getText(edtApprovedBy));
        } else {
            // Besides the edited values, every update stamps the current user and a timestamp in
            // yyyy-MM-dd'T'HH:mm:ss.SSS form.
            ContentValues values = new ContentValues();
            values.put("OtherAmount", other);
            values.put("ShippingHandlingAmount", shipping);
            values.put("IsPartsTotalAmount", isPartsTotal);
            values.put("IsOtherAmount", isOther);
            values.put("IsShippingHandlingAmount", isShipping);
            values.put("IsApproved", checkApproved.isChecked());
            values.put("ApprovedBy", getText(edtApprovedBy));
            values.put("ModifiedBy", PreferenceData.getUserId());
            values.put("ModifiedDate", Utility.convertMillisToDate(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
            QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, values);
        }
        // Raised on every successful save, on both the new and the existing invoice path.
        ManageAccountingDetailsFragment.isChanged = true;
        MainFragmentActivity.toast(getActivity(), "Account details updated successfully");
        ((MainFragmentActivity) getActivity()).goBack();
    }

    /**
     * True when a field or tax tick differs from what was loaded.
     */
    public boolean isChanged() {
        if (clsInvoice == null)
            return false;
        // Field text is trimmed before comparing, so added leading or trailing spaces alone do not
        // count as a change.
        return !getText(edtOther).equals(Utility.filter(clsInvoice.getOtherAmount()))
                || !getText(edtShipping).equals(Utility.filter(clsInvoice.getShippingAmount()))
                || !getText(edtApprovedBy).equals(Utility.filter(clsInvoice.getApprovedBy()))
                || checkApproved.isChecked() != clsInvoice.isApproved()
                || isPartsTotal != clsInvoice.isPartsTotalAmount()
                || isOther != clsInvoice.isOtherAmount()
                || isShipping != clsInvoice.isShippingHandlingAmount();
    }

    /**
     * An empty string counts as valid. Otherwise anything Double.parseDouble accepts passes:
     * "12.5" and "1e3" pass, "12,5" fails.
     */
    private boolean isAmount(String value) {
        try {
            if (value.length() > 0)
                Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Trimmed, so a field holding only spaces reads as empty.
     */
    private String getText(EditText edt) {
        return edt.getText().toString().trim();
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * Read once in onViewCreated, so setting it after the view exists does not refresh the label.
     */
    public void setUnApplyAmt(String unApplyAmt) {
        this.unApplyAmt = unApplyAmt;
    }
}
