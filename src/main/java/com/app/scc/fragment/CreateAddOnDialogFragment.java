/*
 * A dialog that collects a problem description and billing notes for a job's add-on and posts
 * them, together with the job, appointment and customer ids, to the create-add-on endpoint.
 * newInstance packs the three ids into arguments that onCreate reads back, so the dialog is built
 * through it. Save validates both fields, hides the keyboard and sends the request. onTaskComplete
 * dismisses the progress dialog and then closes this dialog, after asking the host for a full sync
 * on success or toasting the server message on failure. The header strip takes its color from the
 * stored theme preference.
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
import android.widget.RelativeLayout;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.jsonparser.ParserCreateAddon;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomButton;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.Random;

public class CreateAddOnDialogFragment extends DialogFragment implements View.OnClickListener, DatabaseTables {

    /**
     * Request code sent with the call and matched in both callbacks to pick the parser and the
     * completion branch.
     */
    private static final int REQ_CREATE_ADD_ON = 1001;
    private static final String TAG = "CreateAddOnDialogFragment";
    private EditText edtBillingNotes, edtProblemDescription;
    private String jobId, appointmentId, custId;
    private Button btnSave, btnCancel;
    private RelativeLayout relStrip;

    /**
     * The ids are stored under the keys "jobId", "appointmentId" and "custId", and onCreate must
     * read the same keys.
     */
    public static CreateAddOnDialogFragment newInstance(String jobId,
                                                        String appointmentId, String custId) {
        CreateAddOnDialogFragment f = new CreateAddOnDialogFragment();

        Bundle args = new Bundle();
        args.putString("jobId", jobId);
        args.putString("appointmentId", appointmentId);
        args.putString("custId", custId);


        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments bundle, the three ids stay null.
        if (getArguments() != null) {
            jobId = getArguments().getString("jobId");
            custId = getArguments().getString("custId");
            appointmentId = getArguments().getString("appointmentId");
        }
        // The style is set in onCreate, before the dialog is built, so the AppThemeDialog theme
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_add_on_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
        //initialize your UI
        edtBillingNotes = (EditText) view.findViewById(R.id.edtBillingNotes);
        edtProblemDescription = (EditText) view.findViewById(R.id.edtProblemDescription);
        // Views are cast to CustomButton and stored as Button, which compiles only because
        // CustomButton extends Button.
        btnSave = (CustomButton) view.findViewById(R.id.btnSave);
        btnCancel = (CustomButton) view.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));//transparent background
        // setTheme needs relStrip, which onViewCreated has already bound.
        setTheme();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                Utility.hideKeyboard(edtBillingNotes);
                dismiss();
                break;

            case R.id.btnSave:
                if (!checkValidation()) {
                    break;
                }
                Utility.hideKeyboard(getView());
                callCreateAddOn();
                break;
        }

    }

    private void setTheme() {
        String themeColor = PreferenceData.getThemeColor();
        // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
        // color such as "#RRGGBB".
        relStrip.setBackgroundColor(Color.parseColor(themeColor));
    }

    public boolean checkValidation() {
        // The problem description is checked first, and only the first failure is toasted.
        // Trimming makes whitespace-only input count as empty.
        if (edtProblemDescription.getText().toString().trim().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter problem description");
            return false;
        } else if (edtBillingNotes.getText().toString().trim().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter billing notes");
            return false;
        }

        return true;
    }


    private int generateUniqueId() {
        String listId = "" + new Random().nextInt((Integer.MAX_VALUE - 1));
        int uniqueId = Utility.getInt(listId);
        boolean isExists = QueryDatabase.getInstance().checkIdExists("PartOrdersQueue", "PartOrderQueueId",
                String.valueOf(uniqueId));
        if (isExists) {
            return generateUniqueId();
        }
        return uniqueId;
    }

    public void callCreateAddOn() {
        if (!Utility.checkInternetConnection(getActivity())) {
            MainFragmentActivity.toast(getActivity(), R.string.internet_conn_required);
            return;
        }

        // The same trimmed values that passed validation are the ones sent.
        String problemDescription = edtProblemDescription.getText().toString().trim();
        String billingNotes = edtBillingNotes.getText().toString().trim();

        NetworkTask mNetworkTask = new NetworkTask(getActivity());
        mNetworkTask.setIsMultipart(false);
        mNetworkTask.setListParams(new NetworkParam().getAddOnParam(jobId, appointmentId, custId, problemDescription, billingNotes));
        mNetworkTask.setmCallback(new AsyncTaskCompleteListener() {
            @Override
            public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
                ClsNetworkResponse resp = response;
                // Only a success with a non-null body is parsed by ParserCreateAddon. Anything
                // else reaches onTaskComplete unchanged, with its display message intact.
                if (response.isSuccess() && response.getResult_String() != null) {
                    switch (response.getRequestCode()) {
                        case REQ_CREATE_ADD_ON:
                            ParserCreateAddon parser = new ParserCreateAddon(response);
                            resp = parser.parse();
                            break;
                    }
                    return resp;
                } else {
                    return response;
                }
            }

            @Override
            public void onTaskComplete(ClsNetworkResponse response) {
                switch (response.getRequestCode()) {

                    case REQ_CREATE_ADD_ON:
                        ProgressDialogUtility.dismiss();
                        // Both branches close the dialog. Only success triggers the host's full
                        // sync, and failure shows the server message first.
                        if (response.isSuccess()) {
                            ((MainFragmentActivity) getActivity()).fullSyncRequestAfterCreateAddOn();
                            dismiss();
                        } else {
                            MainFragmentActivity.toast(getActivity(), response.getDispMessage());
                            dismiss();
                        }
                        break;
                }
            }
        });

        mNetworkTask.execute(BuildConfig.BASE_URL + "PointOfService/create-add-on", String.valueOf(REQ_CREATE_ADD_ON), true);

    }

}
