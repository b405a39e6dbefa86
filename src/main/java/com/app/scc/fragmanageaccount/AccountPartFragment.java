/*
 * Lists the parts of an accounting invoice and opens the part editor, either to add a part or to
 * change one. For a new invoice, the rows come from listParts in the
 * ManageAccountingDetailsFragment that the activity finds by its tag. For an existing invoice, the
 * rows are read from the database by invoice id. Static flags on ManageAccountingDetailsFragment
 * decide where the data comes from and whether the add button is shown. The host must be
 * MainFragmentActivity, and the job and invoice ids must be set before the fragment is shown.
 */
package com.app.scc.fragmanageaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.AccountJobPartsAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsAccountJobParts;

import java.util.ArrayList;

public class AccountPartFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private AccountJobPartsAdapter jobPartsAdapter;
    private ListView listJobPart;
    /**
     * Set by the caller, and neither is checked for null. invoiceId drives the database query, and
     * both ids are handed on to the editor.
     */
    private String jobId, invoiceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_job_parts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listJobPart = (ListView) view.findViewById(R.id.listJobPart);
        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // When the adapter has no rows, txtNoItem is shown in place of the list.
        listJobPart.setEmptyView(txtNoItem);
        listJobPart.setOnItemClickListener(this);
        ImageButton btnAddAccEquip = (ImageButton) view.findViewById(R.id.imgAddEqp);
        btnAddAccEquip.setOnClickListener(this);
        // Only the add button is hidden when the details screen is not editable; rows that are not
        // default still open the editor when clicked.
        if(!ManageAccountingDetailsFragment.isEnabled){
            btnAddAccEquip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading happens here, after onViewCreated has found listJobPart, so the list is never
        // null at this point.
        setAdapter();
    }

    @Override
    public void onResume() {
        // The title and navigation menu are set again on every resume, so they are restored after
        // returning from the editor.
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Parts");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setAdapter() {
        // The adapter survives view recreation, but its list is replaced and it is attached again
        // to the new ListView each time.
        if (jobPartsAdapter == null) {
            jobPartsAdapter = new AccountJobPartsAdapter(getActivity());
        }
        // This can be null when the details fragment cannot be found by its tag.
        jobPartsAdapter.setList(getDataFromDatabase());
        listJobPart.setAdapter(jobPartsAdapter);
    }

    private ArrayList<ClsAccountJobParts> getDataFromDatabase() {
        if (ManageAccountingDetailsFragment.isNewInvoice) {
            Fragment fragment = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if (fragment != null) {
                // Hands back that fragment's own list field, so unsaved parts of a new invoice
                // come from memory rather than the database.
                return ((ManageAccountingDetailsFragment) fragment).listParts;
            } else {
                return null;
            }
        } else {
            return QueryDatabase.getInstance().getAccountJobPartsData(invoiceId);
        }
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows marked as default never open the editor. position indexes the adapter's list, so
        // that list must match the rows on screen.
        if (!jobPartsAdapter.getList().get(position).isDefault()) {
            ManageAccountPartsDialogFragment manageAccountPartsDialogFragment = new ManageAccountPartsDialogFragment();
            manageAccountPartsDialogFragment.setClsAccountJobParts(jobPartsAdapter.getList().get(position));
            manageAccountPartsDialogFragment.setInvoiceId(invoiceId);
            manageAccountPartsDialogFragment.setJobId(jobId);
            ((MainFragmentActivity) getActivity()).switchFragment(manageAccountPartsDialogFragment,
                    ManageAccountPartsDialogFragment.class.getSimpleName(), true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddEqp:
                ManageAccountPartsDialogFragment manageAccountPartsDialogFragment = new ManageAccountPartsDialogFragment();
                // Opens the same editor as onItemClick, but with no part passed in.
                manageAccountPartsDialogFragment.setClsAccountJobParts(null);
                manageAccountPartsDialogFragment.setInvoiceId(invoiceId);
                manageAccountPartsDialogFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(manageAccountPartsDialogFragment,
                        ManageAccountPartsDialogFragment.class.getSimpleName(), true);
                break;
        }
    }
}
