/*
 * Shows the billing owner's contact details for one job, read from the local database. setJobId
 * must be called before onActivityCreated, because setData queries by that id. The text views are
 * bound earlier, in onViewCreated. onResume sets the header title and nav menu state on the host,
 * which the cast requires to be a MainFragmentActivity.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsBillingToOwner;

public class BillToOwnerFragment extends Fragment{

    private String jobId;
    /**
     * Bound in onViewCreated and filled once by setData; nothing here refreshes them later.
     */
    private TextView txtBillingNotes, txtCustomerName, txtCustomerAddress, txtAptNo, txtZip, txtCityState, txtMobile, txtPrimaryPhone, txtOtherPhone, txtEmailAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bill_to_owner, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initialize your UI

        txtBillingNotes = (TextView) view.findViewById(R.id.txtBillingNotes);
        txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        txtCustomerAddress = (TextView) view.findViewById(R.id.txtCustomerAddress);
        txtAptNo = (TextView) view.findViewById(R.id.txtAptNo);
        txtZip = (TextView) view.findViewById(R.id.txtZip);
        txtCityState = (TextView) view.findViewById(R.id.txtCityState);
        txtMobile = (TextView) view.findViewById(R.id.txtMobile);
        txtPrimaryPhone = (TextView) view.findViewById(R.id.txtPrimaryPhone);
        txtOtherPhone = (TextView) view.findViewById(R.id.txtOtherPhone);
        txtEmailAddress = (TextView) view.findViewById(R.id.txtEmailAddress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated follows onViewCreated, so every text view is non-null when setData
        // writes to it.
        setData();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainFragmentActivity)getActivity()).setHeaderTitle("Bill To Owner");
        ((MainFragmentActivity)getActivity()).setNavMenu(false);

    }

    private void setData() {
        ClsBillingToOwner clsBillingToOwner = QueryDatabase.getInstance().getBillToOwnerDetailsFromJobId(getJobId());
        // With no record for the job the method returns early, and each view keeps its layout
        // default text.
        if(clsBillingToOwner == null) {
            return;
        }
        txtBillingNotes.setText(clsBillingToOwner.getBillingNotes());
        // First and last names are joined with one space. By Java string concatenation a null part
        // shows as "null", so a missing last name gives "Ann null".
        txtCustomerName.setText(clsBillingToOwner.getFirstName() + " " + clsBillingToOwner.getLastName());
        txtCustomerAddress.setText(clsBillingToOwner.getAddress());
        txtAptNo.setText(clsBillingToOwner.getAptNo());
        // City and state arrive as one combined value and go into a single view.
        txtCityState.setText(clsBillingToOwner.getCityState());
        txtZip.setText(clsBillingToOwner.getZip());
        txtMobile.setText(clsBillingToOwner.getMobile());
        txtPrimaryPhone.setText(clsBillingToOwner.getPrimaryPhone());
        txtOtherPhone.setText(clsBillingToOwner.getOtherPhone());
        txtEmailAddress.setText(clsBillingToOwner.getEmail());
    }


    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }
}
