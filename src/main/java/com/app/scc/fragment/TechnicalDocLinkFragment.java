/*
 * Lists technical-document parts for one piece of customer equipment and offers two browser links
 * built from its model and serial. setModel, setSerial and setCustEquipId must be called before
 * the fragment is created, because onCreate starts the request at once with custEquipId.
 * NetworkTask calls doBackGround, which parses matching responses with ParserTechDoc, and then
 * onTaskComplete, which replaces the list and rebinds the adapter. The list starts empty, so the
 * view and adapter can be set up before any response arrives.
 */
package com.app.scc.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.TechDocAdapter;
import com.app.scc.jsonparser.ParserTechDoc;
import com.app.scc.model.ClsTechDocParts;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class TechnicalDocLinkFragment extends Fragment implements View.OnClickListener, AsyncTaskCompleteListener {

    private static final String TAG = TechnicalDocLinkFragment.class
            .getSimpleName();

    /**
     * The service link is URL_SERVICE followed by the model; the warranty link is
     * URL_WARRANTITY_ONE + model + "&Serial=" + serial, so model "AB1" and serial "77" end in
     * "AB1&Serial=77".
     */
    public static final String URL_SERVICE = BuildConfig.TECHNICAL_DOC_SERVICE_URL;
    public static final String URL_WARRANTITY_ONE = BuildConfig.TECHNICAL_DOC_WARRANTITY_URL;
    public static final String URL_WARRANTITY_TWO = "&Serial=";

    private TextView txtService, txtWarrantity, txtNoItem;

    private ListView listManageInvoice;

    private TechDocAdapter techDocAdapter;

    /**
     * Starting with an empty list lets setAdapter and setNoItemVisibility run safely before the
     * response comes back.
     */
    private ArrayList<ClsTechDocParts> list = new ArrayList<>();


    /* Argument */
    private String model, serial, custEquipId;
    /**
     * NetworkTask hands this code back in the response, and doBackGround parses only responses
     * that carry it.
     */
    private static final int REQ_TECH_DOC = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /* Calling API for get document */
        callGetDocument(custEquipId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_tech_doc_link, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listManageInvoice = (ListView) view.findViewById(R.id.listManageInvoice);
        txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        txtService = (TextView) view.findViewById(R.id.txtService);
        txtService.setOnClickListener(this);
        txtService.setText(R.string.whirlpool_service_matters);

        txtWarrantity = (TextView) view.findViewById(R.id.txtWarrantity);
        txtWarrantity.setOnClickListener(this);
        txtWarrantity.setText(R.string.whirlpool_warranty_entitlement);

        TextView txtModel = (TextView) view.findViewById(R.id.txtModel);
        txtModel.setText(getActivity().getString(R.string.model_) + Utility.filter(model));

        // This is checked here as well because the response may arrive before the view exists,
        // when setNoItemVisibility skips the null txtNoItem.
        setNoItemVisibility();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This first binding shows the current, usually empty, list; onTaskComplete calls
        // setAdapter again with the parsed list.
        setAdapter();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Technical Document Links");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }


    private void setAdapter() {
        // The adapter is made once and reused; each call gives it the current list and attaches it
        // to the ListView again.
        if (techDocAdapter == null) {
            techDocAdapter = new TechDocAdapter(getActivity());
        }

        techDocAdapter.setList(list);
        listManageInvoice.setAdapter(techDocAdapter);
    }


    @Override
    public void onClick(View v) {
        // The connectivity check covers both links, so without a connection neither browser intent
        // is started.
        if (!Utility.checkInternetConnection(getActivity())) {
            MainFragmentActivity.toast(getActivity(), "Internet connection required");
            return;
        }

        switch (v.getId()) {
            case R.id.txtService:

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SERVICE + Utility.filter(model)));
                startActivity(intent);

                break;

            case R.id.txtWarrantity:

                // Here intent reuses the variable declared in the txtService case, since both
                // cases share one switch scope.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_WARRANTITY_ONE + Utility.filter(model) + URL_WARRANTITY_TWO + Utility.filter(serial)));
                startActivity(intent);

                break;
        }

    }

    public void callGetDocument(String custEquipId) {

        NetworkTask networkTask = new NetworkTask(getActivity());
        networkTask.setIsMultipart(false);
        networkTask.setmCallback(this);

        NetworkParam networkParam = new NetworkParam();
        networkTask.setListParams(networkParam.getGetDocumentParam(PreferenceData.getUserId(),
                PreferenceData.getCompanyId(), custEquipId));

        // The request code goes in as a string and comes back on the response, so doBackGround can
        // match it.
        networkTask.execute(
                BuildConfig.BASE_URL + "PointOfService/export-common-part-data",
                String.valueOf(REQ_TECH_DOC), true);

    }


    @Override
    public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
        // Failed responses, responses with no body and those with another request code are passed
        // on unparsed for onTaskComplete to handle.
        if (!(response.isSuccess() && response.getResult_String()
                != null && response.getRequestCode()
                == REQ_TECH_DOC))
            return response;

        ParserTechDoc parser = new ParserTechDoc(response);
        return parser.parse();
    }

    @Override
    public void onTaskComplete(ClsNetworkResponse response) {
        // The progress dialog is dismissed before the outcome is checked, so it closes on both
        // success and failure.
        ProgressDialogUtility.dismiss();
        if (response.isSuccess()) {

            // A successful response with a null object leaves the previous list and the "no item"
            // state as they were.
            if (response.getObject() != null) {
                list = (ArrayList<ClsTechDocParts>) response.getObject();

                setNoItemVisibility();

                setAdapter();

            }

        } else {
            MainFragmentActivity.toast(getActivity(), response.getDispMessage());

        }
    }

    private void setNoItemVisibility() {
        // The null check covers a response that lands before onViewCreated has found the view.
        if (txtNoItem != null)
            txtNoItem.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setCustEquipId(String custEquipId) {
        this.custEquipId = custEquipId;
    }
}
