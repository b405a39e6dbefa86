/*
 * Shows an invoice's billing name, address, city/state, zip and phone in a read-only themed
 * dialog. The invoice id is kept both in a field and in the fragment arguments through
 * setInvoiceId, and onCreate reads it back from the arguments when the field is empty.
 * onActivityCreated loads the stored billing row, locks the fields and colours the header strip.
 * The Cancel button dismisses the dialog.
 */
package com.app.scc.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsQuickBillingInfo;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

public class ManageBillingInfoFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = ManageBillingInfoFragment.class.getSimpleName();
    private Button btnSave;
    private Button btnCancel;
    private ImageView imgClose;

    private EditText edtBillingName, edtAddress, edtCityState, edtZip, edtPhone;

    private String invoiceId;
    private RelativeLayout relStrip;

    /**
     * Starts with an empty argument bundle, so no invoice id is set until setInvoiceId is called.
     */
    public static ManageBillingInfoFragment newInstance() {
        ManageBillingInfoFragment fragment = new ManageBillingInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ManageBillingInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the system re-creates the fragment the field is null but the arguments survive, so
        // the id is restored from the "invoiceId" key. A value already in the field takes
        // precedence.
        if (invoiceId == null && getArguments() != null) {
            invoiceId = getArguments().getString("invoiceId");
        }

        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_billing_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);

        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        edtBillingName = (EditText) view.findViewById(R.id.edtBillingName);
        edtAddress = (EditText) view.findViewById(R.id.edtAddress);
        edtCityState = (EditText) view.findViewById(R.id.edtCityState);
        edtZip = (EditText) view.findViewById(R.id.edtZip);
        edtPhone = (EditText) view.findViewById(R.id.edtPhone);

        relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the dialog window a fully transparent background (ARGB with zero alpha), so only
        // the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        // Fills the fields first and then disables them, so the loaded text stays visible but
        // cannot be edited.
        setData();
        setEnable(false);

        setTheme();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
        // Reuses any existing bundle so that other arguments are kept. setArguments is rejected
        // once the fragment is active with its state saved, so call this before showing the
        // dialog.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString("invoiceId", invoiceId);
        setArguments(args);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCancel) {
            this.dismiss();
        }
    }

    private void setData() {
        ClsQuickBillingInfo quickBillingInfo = QueryDatabase.getInstance().getQuickBillingIfoDataFromJobInvoice(invoiceId);
        // When no billing row exists for the invoice, the fields keep whatever their layout
        // defines.
        if (quickBillingInfo == null) {
            return;
        }

        edtBillingName.setText(Utility.filter(quickBillingInfo.getName()));
        edtAddress.setText(Utility.filter(quickBillingInfo.getAddress()));
        edtCityState.setText(Utility.filter(quickBillingInfo.getCityState()));
        edtZip.setText(Utility.filter(quickBillingInfo.getZip()));
        edtPhone.setText(Utility.filter(quickBillingInfo.getPhone()));
    }

    /**
     * Toggles both enabled and focusable, so locked fields can neither take focus nor bring up the
     * keyboard.
     */
    private void setEnable(boolean isEnable) {
        edtBillingName.setEnabled(isEnable);
        edtAddress.setEnabled(isEnable);
        edtCityState.setEnabled(isEnable);
        edtZip.setEnabled(isEnable);
        edtPhone.setEnabled(isEnable);

        edtBillingName.setFocusable(isEnable);
        edtAddress.setFocusable(isEnable);
        edtCityState.setFocusable(isEnable);
        edtZip.setFocusable(isEnable);
        edtPhone.setFocusable(isEnable);
    }

    private void setTheme() {
        String color = PreferenceData.getThemeColor();
        // Color.parseColor throws IllegalArgumentException on a malformed string, so the stored
        // theme colour must be in a form such as "#RRGGBB".
        relStrip.setBackgroundColor(Color.parseColor(color));
    }
}
