/*
 * Lets the user submit an email address and a new password to the server's change-password
 * endpoint. A submit click runs validate and then callChangePswd. callChangePswd checks
 * connectivity, builds the request parameters and runs a NetworkTask. Its doBackGround turns a
 * successful raw response into a parsed one with ParserChangePswd. onTaskComplete dismisses the
 * progress dialog, toasts the server message and navigates back on success. REQ_CHANGE_PSWD ties
 * the request to its handling in both callbacks.
 */
package com.app.scc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.jsonparser.ParserChangePswd;
import com.app.scc.network.AsyncTaskCompleteListener;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.network.NetworkParam;
import com.app.scc.network.NetworkTask;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    private EditText edtEmail, edtNewPswd, edtConfirmPswd;
    /**
     * Passed to execute as a string and matched in both callbacks; a response with any other code
     * is neither parsed nor handled.
     */
    private static final int REQ_CHANGE_PSWD = 1;
    private Button btnSubmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //initialize your UI

        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtNewPswd = (EditText) view.findViewById(R.id.edtNewPswd);
        edtConfirmPswd = (EditText) view.findViewById(R.id.edtConfirmPswd);
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Invalid input stops here, before any network work; validate has already toasted
                // the reason.
                if(!validate()) {
                    return;
                }
                callChangePswd();
                break;
        }


    }

    /**
     * Checks run in order: email, new password, confirm, then match. The first failure shows a
     * toast and stops. Lengths and the match use untrimmed text, and the new password is sent as
     * typed, as the login screen sends it.
     */
    private boolean validate() {
        if(edtEmail.getText().toString().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter email address");
            return false;
        }
        if(edtNewPswd.getText().toString().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter new password");
            return false;
        }
        if(edtConfirmPswd.getText().toString().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter confirm password");
            return false;
        }
        if(!edtConfirmPswd.getText().toString().equals(edtNewPswd.getText().toString())) {
            MainFragmentActivity.toast(getActivity(), "Password do not match!");
            return false;
        }
        return true;
    }

    private void callChangePswd() {
        // Without a connection the method toasts and returns before a task is built.
        if (!Utility.checkInternetConnection(getActivity())) {
            MainFragmentActivity.toast(getActivity(), R.string.internet_conn_required);
            return;
        }

        NetworkTask mNetworkTask = new NetworkTask(getActivity());
        mNetworkTask.setIsMultipart(false);
        mNetworkTask.setmCallback(new AsyncTaskCompleteListener() {
            @Override
            public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
                ClsNetworkResponse resp = response;
                // Only a success with a non-null body is parsed. Failures pass through unchanged,
                // so onTaskComplete can show their message.
                if (response.isSuccess() && response.getResult_String() != null) {
                    switch (response.getRequestCode()) {
                        case REQ_CHANGE_PSWD:
                            ParserChangePswd parser = new ParserChangePswd(response);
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

                    case REQ_CHANGE_PSWD:
                        // The progress dialog is dismissed on both outcomes before the message is
                        // shown.
                        ProgressDialogUtility.dismiss();
                        if (response.isSuccess()) {
                            MainFragmentActivity.toast(getActivity(), response.getDispMessage());
                            // Once the screen is gone (e.g. re-created on rotation) there is nothing to leave
                            if (getActivity() != null) {
                                ((MainFragmentActivity)getActivity()).goBack();
                            }
                        } else {
                            MainFragmentActivity.toast(getActivity(), response.getDispMessage());
                        }
                        break;
                }
            }
        });

        // Only the e-mail is trimmed; the password is sent as typed and confirmed.
        String email = edtEmail.getText().toString().trim();
        String newPswd = edtNewPswd.getText().toString();

        // The callback and the parameters are both set on the task before execute is called.
        mNetworkTask.setListParams(new NetworkParam().getChangePswdParam(email, newPswd));

        // The URL is BASE_URL plus the endpoint path, and the request code is sent as its string
        // form.
        mNetworkTask.execute(BuildConfig.BASE_URL + "Account/change-password", String.valueOf(REQ_CHANGE_PSWD), true);
    }
}
