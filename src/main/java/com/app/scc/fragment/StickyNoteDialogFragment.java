/*
 * Shows a dialog where the user types a sticky note for a job appointment and saves it as a row
 * through QueryDatabase. newInstance packs the job, appointment and customer ids into the fragment
 * arguments, and onCreate reads them back. onViewCreated wires the two buttons, and
 * onActivityCreated clears the window background and tints the header strip with the theme colour.
 * Save runs checkValidation first, then saveToDatabase, which builds the row, inserts it,
 * refreshes an open DocumentFragment and dismisses the dialog.
 */
package com.app.scc.fragment;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomButton;
import com.app.scc.utility.Utility;

import java.util.Random;

public class StickyNoteDialogFragment extends DialogFragment implements View.OnClickListener, DatabaseTables {

    private static final String TAG = StickyNoteDialogFragment.class
            .getSimpleName();

    private RelativeLayout relStrip;
    private Button btnSave, btnCancel;
    private EditText edtDesc;


    /* Argument */
    private String jobId, custId, appointmentId;


    /**
     * Instance of Fragment
     *
     * @param jobId
     * @param appointmentId
     * @param custId
     */
    public static StickyNoteDialogFragment newInstance(String jobId, String appointmentId, String custId) {
        // Passing the ids as arguments instead of fields lets Android restore them when it
        // recreates the fragment, for example after rotation.
        StickyNoteDialogFragment fragment = new StickyNoteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("jobId", jobId);
        bundle.putString("appointmentId", appointmentId);
        bundle.putString("custId", custId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getting bundle here
        if (getArguments() != null) {
            // The keys must match those written in newInstance; an absent key leaves the field
            // null, and that null is later written into the row.
            jobId = getArguments().getString("jobId");
            custId = getArguments().getString("custId");
            appointmentId = getArguments().getString("appointmentId");
        }

        // setStyle has to run before the dialog is built, which is why it is in onCreate and not
        // in a later callback.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_sticky_notes_dialog, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
        edtDesc = (EditText) view.findViewById(R.id.edtDesc);

        btnSave = (CustomButton) view.findViewById(R.id.btnSave);
        btnCancel = (CustomButton) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);

        // "#00000000" has zero alpha, so the window behind the layout is see-through and only the
        // inflated views are drawn.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00000000")));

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

                Utility.hideKeyboard(edtDesc);
                dismiss();

                break;

            case R.id.btnSave:

                // A failed check has already shown a toast; returning here keeps the dialog and
                // the typed text on screen.
                if (!checkValidation())
                    return;

                Utility.hideKeyboard(edtDesc);

                saveToDatabase();

                break;

        }
    }

    private void setTheme() {
        String color = PreferenceData.getThemeColor();
        relStrip.setBackgroundColor(Color.parseColor(color));
    }

    public boolean checkValidation() {

        // Because of trim, whitespace-only input such as "   " counts as empty and is rejected.
        if (edtDesc.getText().toString().trim().length() == 0) {
            MainFragmentActivity.toast(getActivity(), "Please enter sticky note");
            return false;
        }

        return true;
    }


    public void saveToDatabase() {

        String desc = edtDesc.getText().toString().trim();

        // The key is a random number, retried until it does not clash with an existing
        // CallPadHistoryLogId (see generateUniqueId).
        int callPadHistoryLogId = generateUniqueId();

        ContentValues cv = new ContentValues();
        cv.put("CallPadHistoryLogId", callPadHistoryLogId);
        cv.put("JobAppointmentId", appointmentId);
        cv.put("JobId", jobId);
        cv.put("CallPadId", QueryDatabase.getInstance().getCallPadIdUsingJobIdFromJobs(jobId));
        // One timestamp fills both DateTime and CreatedDate, so the two columns of a new note hold
        // identical values.
        String dateTime = Utility.getCurrentDateTimeForStickeyNote();
        cv.put("DateTime", dateTime);
        cv.put("Note", desc);
        cv.put("IsStickyNote", true);
        cv.put("CreatedBy", PreferenceData.getUserId());

        String name = QueryDatabase.getInstance().getNameFromUser(PreferenceData.getUserId());
        name = Utility.filter(name);

        cv.put("CreatedByName", name);
        cv.put("CreatedDate", dateTime);
        // The row is stored with is_sync false, while the sync_date columns are filled with the
        // current time in two formats.
        cv.put("is_sync", false);
        cv.put("sync_date", Utility.getCurrentSyncDateTime());
        cv.put("sync_date_millis", System.currentTimeMillis());

        // The insert runs between openDb and closeDb on the shared QueryDatabase instance.
        QueryDatabase.getInstance().openDb();
        QueryDatabase.getInstance().insertToCallPadHistoryLogsTable(cv);
        QueryDatabase.getInstance().closeDb();

        MainFragmentActivity.toast(getActivity(), "Sticky note added successfully");
        // DocumentFragment is looked up by its simple class name as the tag; if it is not in the
        // activity, no refresh happens and the dialog still closes.
        Fragment frag = ((MainFragmentActivity) getActivity()).getFragmentFromTag(DocumentFragment.class.getSimpleName());
        if (frag != null) {
            ((DocumentFragment) frag).update();
        }

        dismiss();

    }

    /**
     * nextInt(Integer.MAX_VALUE - 1) gives 0 to Integer.MAX_VALUE - 2, which goes through a string
     * to Utility.getInt; on a clash the method calls itself until checkIdExists reports a free
     * value.
     */
    private int generateUniqueId() {
        int id = Utility.getInt("" + new Random().nextInt(Integer.MAX_VALUE - 1));
        if (QueryDatabase.getInstance().checkIdExists("CallPadHistoryLogs", "CallPadHistoryLogId", String.valueOf(id)))
            id = generateUniqueId();
        return id;
    }

}
