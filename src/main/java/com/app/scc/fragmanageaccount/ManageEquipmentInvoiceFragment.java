/*
 * Lists the equipment attached to one invoice and opens ManageAccountEquipmentInvoiceViewFragment
 * to add or view an entry. When ManageAccountingDetailsFragment.isNewInvoice is set, the rows come
 * from that fragment's in-memory listEquipment, found by tag in the host activity; otherwise they
 * are read from the database by invoiceId. ManageAccountingDetailsFragment.isEnabled decides
 * whether the add button shows and whether opened entries are editable. The caller must set
 * invoiceId through its setter before showing this fragment, since nothing restores it from
 * arguments.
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
import com.app.scc.adapter.ManageEquipmentInvoiceAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsEquipment;

import java.util.ArrayList;

public class ManageEquipmentInvoiceFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private ListView listEquipment;
    private ManageEquipmentInvoiceAdapter equipmentAdapter;

    private ImageButton imgAddEqp;

    private String jobId;
    private String invoiceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_equipment_invoice, container,
                false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listEquipment = (ListView) view.findViewById(R.id.listEquipment);

        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // The no-item text replaces the list whenever the adapter is empty.
        listEquipment.setEmptyView(txtNoItem);
        listEquipment.setOnItemClickListener(this);

        imgAddEqp = (ImageButton) view.findViewById(R.id.imgAddEqp);
        imgAddEqp.setOnClickListener(this);

        // The add button is hidden when the details screen is not editable.
        if(!ManageAccountingDetailsFragment.isEnabled) {
            imgAddEqp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgAddEqp:
                // A new entry starts with a null equipment id, is always editable, and is tied to
                // this invoice.
                ManageAccountEquipmentInvoiceViewFragment frag = new
                        ManageAccountEquipmentInvoiceViewFragment();
                frag.setInvoiceEquipId(null);
                frag.setEditable(true);
                frag.setInvoiceId(invoiceId);
                ((MainFragmentActivity) getActivity()).switchFragment(frag,
                        ManageAccountEquipmentInvoiceViewFragment.class.getSimpleName(),true);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so listEquipment already exists. The rows are reloaded
        // whenever the view is rebuilt, for example on return from the entry screen, while the
        // adapter object is kept.
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Equipment");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setAdapter(){
        if(equipmentAdapter == null){
            equipmentAdapter = new ManageEquipmentInvoiceAdapter(getActivity());
        }
        equipmentAdapter.setList(getDataFromDatabase());
        listEquipment.setAdapter(equipmentAdapter);
    }

    private ArrayList<ClsEquipment> getDataFromDatabase(){
        // If the details fragment is no longer in the activity, a new invoice shows an empty list.
        if(ManageAccountingDetailsFragment.isNewInvoice){
            Fragment frag = ((MainFragmentActivity)getActivity())
                    .getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
            if(frag !=null ){
                // Returns the details fragment's own list object, so the rows match what that
                // screen currently holds.
                return ((ManageAccountingDetailsFragment)frag).listEquipment;
            }
            else return new ArrayList<>();
        }
        else
            return QueryDatabase.getInstance().getInvoiceEquipmentData(invoiceId);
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

        // Passes the tapped row's customer equipment id and its position, and editing follows the
        // details screen's isEnabled flag.
        ManageAccountEquipmentInvoiceViewFragment frag = new
                ManageAccountEquipmentInvoiceViewFragment();
        // position indexes the adapter's current list, which is the list shown.
        frag.setInvoiceEquipId(equipmentAdapter.getList().get(position).getCustEquipId());
        frag.setEditable(ManageAccountingDetailsFragment.isEnabled);
        frag.setInvoiceId(invoiceId);
        frag.setPos(position);
        ((MainFragmentActivity) getActivity()).switchFragment(frag,
                ManageAccountEquipmentInvoiceViewFragment.class.getSimpleName(),true);
    }
}
