/*
 * Shows the signed-in user's appointments from the local database in a list, with a web map footer
 * and two action rows. onViewCreated wires up the list, its empty-state text, the click handlers
 * and the footer. onActivityCreated then fills the adapter, so the list view already exists when
 * setAdapter runs. Tapping an appointment opens its job detail screen. The mail row offers three
 * email kinds and opens an email dialog fragment, and the part-pull row and the footer button move
 * the host activity to other fragments. The footer's web view logs in by posting the stored email,
 * password, company id and token, together with a return address for a map page on the same host.
 */
package com.app.scc.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.BuildConfig;
import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.ManageAppointmentAdapter;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsAppointment;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Acts as the click listener for both the list rows and the action rows, so it handles both kinds
 * of click in the two onClick-style callbacks below.
 */
public class ManageAppointmentFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = ManageAppointmentFragment.class.getSimpleName();
    private ListView listManageApp;
    /**
     * Created once and kept across view re-creation; setAdapter only swaps its list, so the same
     * adapter object serves every pass.
     */
    private ManageAppointmentAdapter appointmentAdapter;
    private ImageView imgMail;

    public ManageAppointmentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_appointment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listManageApp = (ListView) view.findViewById(R.id.listManageApp);
        listManageApp.setOnItemClickListener(this);

        //no item
        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // Whenever the adapter has no rows, the ListView hides itself and shows the "no item" text
        // in its place.
        listManageApp.setEmptyView(txtNoItem);

        view.findViewById(R.id.linearMail).setOnClickListener(this);
        view.findViewById(R.id.linearPartPull).setOnClickListener(this);

        // Adds the footer only when the list has none yet. Passing false as isSelectable means
        // taps on the footer never reach onItemClick, so every click position there refers to an
        // appointment row.
        if (listManageApp.getFooterViewsCount() <= 0) {
            listManageApp.addFooterView(getFooterMapView(), null, false);
        }

    }

    @Nullable
    private View getFooterMapView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.footer_map_view, null);
        if (view != null) {
            final Button btnShowHideMap = (Button) view.findViewById(R.id.btnShowHideMap);
            WebView webview = (WebView) view.findViewById(R.id.webview);

            // The map height is a fixed 650 pixels. It is applied through the web view's existing
            // layout params, which come from its parent in the footer layout.
            int mapHeight = 650;

            Utility.log("TAG", "Map Height : " + mapHeight);
            webview.getLayoutParams().height = mapHeight;

            btnShowHideMap.setText(R.string.show_map);

            loadDataInWebview(webview);

            // This button does not toggle the embedded web view. It asks the host activity to
            // switch to a MapFragment.
            btnShowHideMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainFragmentActivity) getActivity()).switchFragment(new MapFragment(), MapFragment.class.getSimpleName(), true);
                }
            });
        }
        return view;
    }

    private void showHideMapWebView(WebView webview, Button btnShowHideMap) {
        if (webview.getVisibility() == View.VISIBLE) {
            btnShowHideMap.setText(R.string.show_map);
            webview.setVisibility(View.GONE);
        } else {
            if (!Utility.checkInternetConnection(getActivity())) {
                Utility.toast(getActivity(), getString(R.string.internet_connection_is_required_to_show_map));
                return;
            }
            btnShowHideMap.setText(R.string.hide_map);
            webview.setVisibility(View.VISIBLE);
            listManageApp.post(new Runnable() {
                @Override
                public void run() {
                    listManageApp.setSelection(listManageApp.getCount() - 1);
                }
            });
        }
    }

    private void loadDataInWebview(WebView webview) {
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setAllowFileAccess(false);
        // The array holds the email at index 0 and the password at index 1, and both go into the
        // form body below.
        String[] arr = QueryDatabase.getInstance().getEmailAndPassword(PreferenceData.getUserId());

        // Every value except returnUrl is percent-encoded with Uri.encode, so characters such as &
        // or = inside a value cannot split form fields; for example, a password of "a&b" is sent
        // as "a%26b".
        String body = "emailaddress=" + Uri.encode(arr[0]) +
                "&password=" + Uri.encode(arr[1]) +
                "&companyId=" + Uri.encode(String.valueOf(PreferenceData.getCompanyId())) +
                "&token=" + Uri.encode(String.valueOf(PreferenceData.getToken())) +
                "&returnUrl=" + BuildConfig.LINK_URL + "mobile/dispatchcenter/mapareaforapp&toShowMap=true";

        // the login form carries the password and token, so it is posted, not put in the address, and not logged
        Utility.log("ManageAppointment : loading map");
        // postUrl sends the body as a form POST. After encoding, the body is plain ASCII, so
        // getBytes with the default charset gives the same bytes on any device.
        webview.postUrl(BuildConfig.LINK_URL + "mobile/default/Login1", body.getBytes());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so listManageApp is already bound when the adapter is
        // attached.
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Appointment");
        ((MainFragmentActivity) getActivity()).setNavMenu(true);
    }

    private void setAdapter() {
        if (appointmentAdapter == null) {
            appointmentAdapter = new ManageAppointmentAdapter(getActivity());
        }
        // Re-reads the appointments from the database each time, so returning to this screen shows
        // current rows.
        appointmentAdapter.setList(getDataFromDatabase());
        listManageApp.setAdapter(appointmentAdapter);
    }

    private ArrayList<ClsAppointment> getDataFromDatabase() {
        return QueryDatabase.getInstance().getAppointmentData(PreferenceData.getUserId(), PreferenceData.getCompanyId(), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the click position indexes straight into the adapter's
        // list.
        ClsAppointment clsAppointment = appointmentAdapter.getList().get(position);

        Utility.switchToManageJobDetailFragment(getActivity(), clsAppointment, false);

    }

    private void openMailDialog() {
        // The email options are offered only when a connection is available; otherwise a toast is
        // shown and nothing opens.
        if (!Utility.checkInternetConnection(getActivity())) {
            MainFragmentActivity.toast(getActivity(), "Internet connection required");
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setItems(new String[]{"Job", "Job with history", "Job with part"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the dialog row index 0, 1, 2 to email type 1, 2, 3; for example, "Job with
                // part" (which = 2) gives type 3. Type 0 would remain only for an index outside
                // the three rows.
                int type = 0;
                if (which == 0) {
                    type = 1;
                } else if (which == 1) {
                    type = 2;
                } else if (which == 2) {
                    type = 3;
                }

                EmailJobDialogFragment fragment = EmailJobDialogFragment.newInstance(type, EmailJobDialogFragment.FROM_APPOINTMENT);
                ((MainFragmentActivity) getActivity()).showDialog(fragment);

            }
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearMail:
                openMailDialog();
                break;

            case R.id.linearPartPull:
                PartPullFragment fragment = new PartPullFragment();
                ((MainFragmentActivity) getActivity()).switchFragment(fragment, PartPullFragment.class.getSimpleName(), true);
                break;
        }
    }
}
