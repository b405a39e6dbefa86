/*
 * Shows the contact details of the customer whose id is set through setCustId, plus in-shop and
 * vendor-reference rows taken from an optional appointment. Tapping an icon opens email, a map for
 * the assembled address, or a phone call. On API 23 and above a call first asks for CALL_PHONE
 * through RequestPermission. The number to dial is kept in mobileNumber between the tap and the
 * grant callback, and the framework's permission result reaches the helper through
 * onRequestPermissionsResult. setCustId and setClsAppointment must be called before
 * onActivityCreated, because setData reads both values only then.
 */
package com.app.scc.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsAppointment;
import com.app.scc.model.ClsCustomer;
import com.app.scc.ui.permission.OnRequestPermission;
import com.app.scc.ui.permission.RequestPermission;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class JobSiteTenantFragment extends Fragment implements View.OnClickListener, OnRequestPermission {

    /**
     * Request code tying the CALL_PHONE request to its grant and deny callbacks; any other code
     * falls through both switches and does nothing.
     */
    private static final int CALL_REQUEST_PERMISSION = 110;
    private String custId;
    private String mobileNumber, latitude, longitude, address;
    private TextView txtCustomerNo, txtCustomerName, txtCustomerAddress, txtAptNo, txtCityState, txtZip, txtMobile, txtPrimaryPhone, txtOtherPhone, txtEmailAddress,
            txtInShop, txtVendorRefShopLocation;
    private View viewInShop, viewVendorRefShopLocation;
    private ImageView imgEmailAddress, imgMobile, imgPrimaryPhone, imgOtherPhone, imgAddress;
    private RequestPermission requestPermission = null;
    private ClsAppointment clsAppointment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_site_tenant, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtCustomerNo = view.findViewById(R.id.txtCustomerNo);
        txtCustomerName = view.findViewById(R.id.txtCustomerName);
        txtCustomerAddress = view.findViewById(R.id.txtCustomerAddress);
        txtAptNo = view.findViewById(R.id.txtAptNo);
        txtZip = view.findViewById(R.id.txtZip);
        txtCityState = view.findViewById(R.id.txtCityState);
        txtMobile = view.findViewById(R.id.txtMobile);
        txtPrimaryPhone = view.findViewById(R.id.txtPrimaryPhone);
        txtOtherPhone = view.findViewById(R.id.txtOtherPhone);
        txtEmailAddress = view.findViewById(R.id.txtEmailAddress);
        txtInShop = view.findViewById(R.id.txtInShop);
        viewInShop = view.findViewById(R.id.viewInShop);
        txtVendorRefShopLocation = view.findViewById(R.id.txtVendorRefShopLocation);
        viewVendorRefShopLocation = view.findViewById(R.id.viewVendorRefShopLocation);

        imgEmailAddress = view.findViewById(R.id.imgEmailAddress);
        imgEmailAddress.setOnClickListener(this);

        imgMobile = view.findViewById(R.id.imgMobile);
        imgMobile.setOnClickListener(this);

        imgPrimaryPhone = view.findViewById(R.id.imgPrimaryPhone);
        imgPrimaryPhone.setOnClickListener(this);

        imgOtherPhone = view.findViewById(R.id.imgOtherPhone);
        imgOtherPhone.setOnClickListener(this);

        imgAddress = view.findViewById(R.id.imgAddress);
        imgAddress.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Job Site Tenant");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * Reads the customer once; if no customer matches custId, the method returns and every field
     * keeps its layout default.
     */
    private void setData() {
        ClsCustomer clsCustomer = QueryDatabase.getInstance().getCustomerDetailsFromCustomerId(getCustId());
        if (clsCustomer == null) return;

        txtCustomerNo.setText(clsCustomer.getCustNo());
        txtCustomerName.setText(clsCustomer.getFirstName() + " " + clsCustomer.getLastName());
        txtCustomerAddress.setText(clsCustomer.getAddress());
        txtAptNo.setText(clsCustomer.getAptNo());
        txtCityState.setText(clsCustomer.getCityState());
        txtZip.setText(clsCustomer.getZip());

        txtMobile.setText(clsCustomer.getMobile());
        txtPrimaryPhone.setText(clsCustomer.getPrimaryPhone());
        txtOtherPhone.setText(clsCustomer.getOtherPhone());
        txtEmailAddress.setText(clsCustomer.getEmail());

        // Each action icon is shown only when its value is non-empty, so a tap always has text to
        // act on.
        imgMobile.setVisibility(Utility.isNotEmpty(clsCustomer.getMobile()) ? View.VISIBLE : View.GONE);
        imgPrimaryPhone.setVisibility(Utility.isNotEmpty(clsCustomer.getPrimaryPhone()) ? View.VISIBLE : View.GONE);
        imgOtherPhone.setVisibility(Utility.isNotEmpty(clsCustomer.getOtherPhone()) ? View.VISIBLE : View.GONE);
        imgEmailAddress.setVisibility(Utility.isNotEmpty(clsCustomer.getEmail()) ? View.VISIBLE : View.GONE);

        latitude = clsCustomer.getLatitude();
        longitude = clsCustomer.getLongitude();

        // Worked example: aptNo "4B", address "12 Main St", zip "" and cityState "Springfield"
        // give "4B 12 Main St Springfield". The apartment number goes in as is, while each other
        // part gets a leading space only when non-empty.
        address = clsCustomer.getAptNo() + getString(clsCustomer.getAddress()) + getString(clsCustomer.getZip()) + getString(clsCustomer.getCityState());
        // The map icon's visibility depends on latitude, although the tap opens the address string
        // built above.
        imgAddress.setVisibility(Utility.isNotEmpty(latitude) ? View.VISIBLE : View.GONE);

        // Without an appointment, the in-shop and vendor rows keep their layout visibility.
        if (clsAppointment != null) {
            txtInShop.setVisibility(clsAppointment.isInShop() ? View.VISIBLE : View.GONE);
            viewInShop.setVisibility(clsAppointment.isInShop() ? View.VISIBLE : View.GONE);

            String vendorRefShopLocation = "";
            // Joins vendor reference and shop location with ", " only when both exist: "V12" and
            // "North" give "V12, North", shop location alone gives "North", and neither hides both
            // rows.
            vendorRefShopLocation = Utility.isNotEmpty(clsAppointment.getVendorRef()) ? clsAppointment.getVendorRef() : "";
            vendorRefShopLocation += Utility.isNotEmpty(clsAppointment.getShopLocation())
                    ? (vendorRefShopLocation.isEmpty() ? "" : ", ") + clsAppointment.getShopLocation() : "";

            if (Utility.isNotEmpty(vendorRefShopLocation)) {
                txtVendorRefShopLocation.setVisibility(View.VISIBLE);
                viewVendorRefShopLocation.setVisibility(View.VISIBLE);
                txtVendorRefShopLocation.setText(vendorRefShopLocation);
            } else {
                txtVendorRefShopLocation.setVisibility(View.GONE);
                viewVendorRefShopLocation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Private overload taking a String; calls with a resource id, such as the toast message below,
     * still resolve to Fragment.getString(int).
     */
    @NonNull
    private String getString(String address) {
        return Utility.isNotEmpty(address) ? " " + address : "";
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEmailAddress:
                // Uses the text currently shown in the view rather than re-reading the customer
                // record.
                String emailId = txtEmailAddress.getText().toString();
                Utility.openGmail(getActivity(), emailId, null);
                break;
            case R.id.imgMobile:
                // The number goes into a field because, on API 23 and above, the actual call is
                // made later in onPermissionGrantedClick.
                mobileNumber = txtMobile.getText().toString().trim();
                dialMobileNumber(mobileNumber);
                break;
            case R.id.imgPrimaryPhone:
                mobileNumber = txtPrimaryPhone.getText().toString().trim();
                dialMobileNumber(mobileNumber);
                break;
            case R.id.imgOtherPhone:
                mobileNumber = txtOtherPhone.getText().toString().trim();
                dialMobileNumber(mobileNumber);
                break;
            case R.id.imgAddress:
                Utility.openAddressOnMap(getActivity(), address);
                break;
        }
    }

    /**
     * Ignores empty numbers. On API 23 and above it builds a new RequestPermission for each tap,
     * replacing the previous one, and leaves dialing to the grant callback. Older versions dial at
     * once.
     */
    private void dialMobileNumber(String mobileNo) {
        if (Utility.isNotEmpty(mobileNo)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.CALL_PHONE);
                requestPermission = new RequestPermission(getActivity(), this, permissionList, CALL_REQUEST_PERMISSION);
                requestPermission.requestPermission();
            } else {
                Utility.callNumber(getActivity(), mobileNo);
            }
        }
    }

    /**
     * Forwards results to the most recent request helper; before any call icon is tapped it is
     * null and results are only passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermission != null)
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        switch (requestCode) {
            case CALL_REQUEST_PERMISSION:
                Utility.log("TAG", "Permission Granted By User");
                Utility.callNumber(getActivity(), mobileNumber);
                break;
        }
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {
        switch (requestCode) {
            case CALL_REQUEST_PERMISSION:
                Utility.toast(getActivity(), getString(R.string.please_allow_permission_to_call));
                break;
        }
    }

    /**
     * Must be set before onActivityCreated so setData can fill the in-shop and vendor rows.
     */
    public void setClsAppointment(ClsAppointment clsAppointment) {
        this.clsAppointment = clsAppointment;
    }
}
