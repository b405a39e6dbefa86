/*
 * Shows technical documents for every piece of equipment on a job, filtered to whichever equipment
 * row is selected. onCreate loads the job's equipment from the local database, so setJobId must be
 * called first. It joins the customer equipment ids with commas and requests documents for all of
 * them in one call. The response holds two lists, exact-model parts and similar-model parts, kept
 * whole in the fields. setBothListInListView marks one equipment row as selected, filters both
 * lists to that row's model, and binds the three ListViews; it runs on first display, after each
 * response and on each row tap.
 */
package com.app.scc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.TechDocAdapter;
import com.app.scc.adapter.TechDocLinkListAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.jsonparser.ParserTechDoc;
import com.app.scc.model.ClsEquipment;
import com.app.scc.model.ClsTechDocParts;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class TechnicalDocumentsFragment extends Fragment
        implements AsyncTaskCompleteListener, AdapterView.OnItemClickListener {

    private static final String TAG = TechnicalDocumentsFragment.class.getSimpleName();

    private ListView listManageInvoice, listManageInvoiceSimilar, listTechDocLink;
    private TextView txtNoItem, txtNoItemSimilar, txtExactModelResult, txtSimilarModelResult, txtModel;
    private String jobId;
    private String custId;
    private TechDocAdapter techDocAdapter, techDocSimilarAdapter;
    private TechDocLinkListAdapter techDocLinkListAdapter;
    /**
     * The equipment list is shared: the link adapter displays it, and the position from
     * onItemClick indexes into it, so its order must match the displayed rows.
     */
    private ArrayList<ClsEquipment> equipments = new ArrayList<>();
    /**
     * These fields hold the unfiltered response; setBothListInListView builds filtered copies from
     * them and never changes them.
     */
    private ArrayList<ClsTechDocParts> allModelLists = new ArrayList<>(),
            sameModelLists = new ArrayList<>();
    private static final int REQ_TECH_DOC = 1;
    private String custEquipmentIds,model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // jobId must already be set through setJobId, because it is read here during creation.
        equipments = getDataFromDatabase();

        Utility.log("TAG", "Size : " + equipments.size());

        custEquipmentIds = "";
        // Ids "11", "22" and "33" become "11,22,33": the first is added without a comma while
        // custEquipmentIds is still empty.
        for(int i = 0; i < equipments.size();i++){
            ClsEquipment clsEquipment = equipments.get(i);

            if(Utility.isNotEmpty(custEquipmentIds))
                custEquipmentIds = custEquipmentIds + "," + clsEquipment.getCustEquipId();
            else
                custEquipmentIds = custEquipmentIds + clsEquipment.getCustEquipId();

            equipments.set(i, clsEquipment);
        }

        // With no equipment no request is sent, and both document lists stay empty.
        if (Utility.isNotEmpty(custEquipmentIds)) {
            /* Calling API for get document */
            callGetDocument(custEquipmentIds);
        }

    }

    /**
     * Fetching equipment data from database using job id
     *
     * @return list of equipments
     */
    private ArrayList<ClsEquipment> getDataFromDatabase() {
        return QueryDatabase.getInstance().getEquipmentData(jobId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_technical_documents, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        txtNoItemSimilar = (TextView) view.findViewById(R.id.txtNoItemSimilar);
        listManageInvoice = (ListView) view.findViewById(R.id.listManageInvoice);
        // setEmptyView makes each ListView show its "no item" text by itself whenever its adapter
        // has no rows.
        listManageInvoice.setEmptyView(txtNoItem);

        txtExactModelResult = (TextView) view.findViewById(R.id.txtExactModelResult);
        txtSimilarModelResult = (TextView) view.findViewById(R.id.txtSimilarModelResult);
        listManageInvoiceSimilar = (ListView) view.findViewById(R.id.listManageInvoiceSimilar);
        listManageInvoiceSimilar.setEmptyView(txtNoItemSimilar);

        listTechDocLink = (ListView) view.findViewById(R.id.listTechDocLink);
        listTechDocLink.setOnItemClickListener(this);

        txtModel = (TextView) view.findViewById(R.id.txtModel);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first equipment row starts selected; until the response arrives only the equipment
        // list has rows.
        setBothListInListView(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Technical Documents");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setTechDocLinkAdapter() {
        // The first call creates and attaches the adapter; later calls pass it the same list and
        // notify it so the selection highlight redraws.
        if (techDocLinkListAdapter == null) {
            techDocLinkListAdapter = new TechDocLinkListAdapter(getActivity());
            techDocLinkListAdapter.setList(equipments);
            listTechDocLink.setAdapter(techDocLinkListAdapter);
        } else {
            techDocLinkListAdapter.setList(equipments);
            techDocLinkListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The parameters shadow the fields of the same names, so the filtered lists are bound here,
     * not the full response.
     */
    private void setAdapter(ArrayList<ClsTechDocParts> allModelLists,
                            ArrayList<ClsTechDocParts> sameModelList) {

        if (techDocAdapter == null) {
            techDocAdapter = new TechDocAdapter(getActivity());
        }

        techDocAdapter.setList(allModelLists);
        listManageInvoice.setAdapter(techDocAdapter);

        if (techDocSimilarAdapter == null) {
            techDocSimilarAdapter = new TechDocAdapter(getActivity());
        }

        techDocSimilarAdapter.setList(sameModelList);
        listManageInvoiceSimilar.setAdapter(techDocSimilarAdapter);
    }

    public void callGetDocument(String custEquipId) {

        NetworkTask networkTask = new NetworkTask(getActivity());
        networkTask.setIsMultipart(false);
        networkTask.setmCallback(this);

        NetworkParam networkParam = new NetworkParam();
        networkTask.setListParams(networkParam.getGetDocumentParam(PreferenceData.getUserId(),
                PreferenceData.getCompanyId(), custEquipId));

        networkTask.execute(
                BuildConfig.BASE_URL + "PointOfService/export-common-part-data",
                String.valueOf(REQ_TECH_DOC), true);

    }


    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
        // Same filter as the single-equipment screen: only successful responses with a body and
        // this request code are parsed.
        if (!(response.isSuccess() && response.getResult_String()
                != null && response.getRequestCode()
                == REQ_TECH_DOC))
            return response;

        ParserTechDoc parser = new ParserTechDoc(response);
        return parser.parse();
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse response) {
        ProgressDialogUtility.dismiss();
        if (response.isSuccess()) {

            if (response.getObject() != null) {
                // The exact and similar parts arrive as two separate objects on one response, and
                // both are stored unfiltered.
                allModelLists = (ArrayList<ClsTechDocParts>) response.getObject();
                sameModelLists = (ArrayList<ClsTechDocParts>) response.getObjectSameData();

                // New data resets the selection to the first equipment row.
                setBothListInListView(0);

            }

        } else {
            MainFragmentActivity.toast(getActivity(), response.getDispMessage());

        }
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Utility.log("TAG", "Selected Pos " + position);
        // The tapped position picks the equipment whose model filters both document lists.
        setBothListInListView(position);
    }

    private void setBothListInListView(int pos){

        // model is cleared first so the header shows no model when no equipment exists.
        model = "";

        for (int i = 0; i < equipments.size(); i++) {

            ClsEquipment clsEquipment = equipments.get(i);
            // Only the row at pos is flagged selected; every other row is cleared.
            clsEquipment.setSelected(pos == i);
            equipments.set(i, clsEquipment);
        }

        setTechDocLinkAdapter();

        ArrayList<ClsTechDocParts> allModelLists = new ArrayList<>();
        ArrayList<ClsTechDocParts> sameModelLists = new ArrayList<>();

        // No equipment for the job: nothing to filter by
        if (pos < equipments.size()) {
            for (ClsTechDocParts clsTechDocParts : this.allModelLists) {
                // The exact list needs an equal model: for equipment model "WX100", part "WX100"
                // is kept and "WX100A" is not.
                if (equipments.get(pos).getModel().equals(clsTechDocParts.getModelNumber())) {
                    allModelLists.add(clsTechDocParts);
                }
            }

            for (ClsTechDocParts clsTechDocParts : this.sameModelLists) {
                // The similar list keeps parts whose model contains the equipment model: "WX100A"
                // contains "WX100" and is kept; "WX10" does not and is dropped.
                if (clsTechDocParts.getModelNumber().contains(equipments.get(pos).getModel())) {
                    sameModelLists.add(clsTechDocParts);
                }
            }
        }

        setAdapter(allModelLists, sameModelLists);

        if (pos < equipments.size())
            model = equipments.get(pos).getModel();

        // txtModel is null if a response arrives before onViewCreated, so the header text is only
        // set once the view exists.
        if (txtModel != null)
            txtModel.setText(getActivity().getString(R.string.model_) + Utility.filter(model));

        // Row heights are only recalculated when there is equipment, and then for all three lists,
        // after their adapters have changed.
        if (equipments.size() > 0){
            if (listTechDocLink != null)
                Utility.setListViewHeightBasedOnChildren(listTechDocLink);
            if (listManageInvoice != null)
                Utility.setListViewHeightBasedOnChildren(listManageInvoice);
            if (listManageInvoiceSimilar != null)
                Utility.setListViewHeightBasedOnChildren(listManageInvoiceSimilar);
        }
    }
}
