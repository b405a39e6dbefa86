/*
 * Lists the service-performed entries of one invoice and opens
 * ManageServicePerformedDetailsFragment to add or open an entry. onActivityCreated calls
 * setAdapter, which fills the adapter from getDataFromDatabase. For a new invoice that list is
 * taken from the ManageAccountingDetailsFragment found by its tag; otherwise it is read from the
 * database by invoiceId. The static flags isEnabled and isNewInvoice on
 * ManageAccountingDetailsFragment are shared state that decide the data source, whether the add
 * button shows and whether taps do anything. setInvoiceId and setJobId must be called before the
 * fragment is shown, since both are passed on to the details screen.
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
import com.app.scc.adapter.ServicePerformedAdapter;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsServicePerformed;

import java.util.ArrayList;

public class ServicePerformedFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, DatabaseTables {
    private ListView listEquipment;
    private ServicePerformedAdapter servicePerformedAdapter;
    private String invoiceId;
    private String jobId;
    private ImageButton imgAddEqp;


    public ServicePerformedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_performed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listEquipment = (ListView) view.findViewById(R.id.listEquipment);
        TextView txtEmpty = (TextView) view.findViewById(R.id.txtNoItem);
        // When the adapter has no rows, the ListView shows the txtNoItem text instead.
        listEquipment.setEmptyView(txtEmpty);
        listEquipment.setOnItemClickListener(this);
        imgAddEqp = (ImageButton) view.findViewById(R.id.imgAddEqp);
        imgAddEqp.setOnClickListener(this);
        // In read-only mode the add button is removed from the layout; onItemClick checks the same
        // flag, so no path into the details screen is left.
        if (!ManageAccountingDetailsFragment.isEnabled)
            imgAddEqp.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Service Performed");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    /**
     * The adapter is created once and then reused, but its list is reloaded on every call, so
     * returning to this fragment shows current data.
     */
    private void setAdapter() {
        if (servicePerformedAdapter == null)
            servicePerformedAdapter = new ServicePerformedAdapter(getActivity());
        servicePerformedAdapter.setList(getDataFromDatabase());
        listEquipment.setAdapter(servicePerformedAdapter);
    }

    private ArrayList<ClsServicePerformed> getDataFromDatabase() {
        if (ManageAccountingDetailsFragment.isNewInvoice) { // New invoice: take the list held by the manage accounting fragment
            // The fragment is looked up by its class simple name as tag, and its
            // listServicePerformeds field is returned as is, so this list and the adapter share
            // that same object.
            ManageAccountingDetailsFragment fragment = (ManageAccountingDetailsFragment) ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if (fragment != null)
                return fragment.listServicePerformeds;
            else
                return null;
        } else {
            // An existing invoice reads its stored rows by invoiceId.
            return QueryDatabase.getInstance().getServicePerformedList(invoiceId);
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
        // Taps are ignored while ManageAccountingDetailsFragment.isEnabled is false.
        if (!ManageAccountingDetailsFragment.isEnabled)
            return;
        if (servicePerformedAdapter != null) {
            ArrayList<ClsServicePerformed> list = servicePerformedAdapter.getList();

            // Position indexes the adapter's list; entries marked default cannot be opened.
            if (list.get(position).isDefault())
                return;

            // The tapped entry object itself is handed to the details screen along with the
            // invoice and job ids, and true is passed as the third switchFragment argument.
            ManageServicePerformedDetailsFragment servicePerformedFragment = new ManageServicePerformedDetailsFragment();
            servicePerformedFragment.setClsServicePerformed(list.get(position));
            servicePerformedFragment.setInvoiceId(invoiceId);
            servicePerformedFragment.setJobId(jobId);
            ((MainFragmentActivity) getActivity()).switchFragment(servicePerformedFragment, ManageServicePerformedDetailsFragment.class.getSimpleName(), true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAddEqp:
                ManageServicePerformedDetailsFragment servicePerformedFragment = new ManageServicePerformedDetailsFragment();
                // Unlike the tap path, null is passed instead of an existing entry; the ids are
                // forwarded the same way.
                servicePerformedFragment.setClsServicePerformed(null);
                servicePerformedFragment.setInvoiceId(invoiceId);
                servicePerformedFragment.setJobId(jobId);
                ((MainFragmentActivity) getActivity()).switchFragment(servicePerformedFragment, ManageServicePerformedDetailsFragment.class.getSimpleName(), true);
                break;
        }
    }
}
