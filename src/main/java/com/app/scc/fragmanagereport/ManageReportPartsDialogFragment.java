/*
 * Shows a dialog for adding a part to a job or editing one of the job's parts, then writes the
 * job-part row and adjusts stock for the part's location. Two part lists for the user's location
 * are loaded in onCreate: partsLists feeds the suggestion dropdown and gets the edited part's job
 * quantity added to its stock, while allPartsLists keeps the loaded stock and decides whether a
 * typed number is known or custom. For edit mode setClsJobParts must be called before
 * onActivityCreated, where setData fills the fields. Save and the back key's yes choice both
 * validate first, then saveToDatabase writes, refreshes any JobPartFragment, broadcasts and closes
 * the dialog.
 */
package com.app.scc.fragmanagereport;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.AutoCompleteTextAdapter;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragment.JobPartFragment;
import com.app.scc.model.ClsJobParts;
import com.app.scc.model.ClsJobPartsList;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomButton;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Random;

/**
 * Serves as the click listener for both buttons and the touch listener for the part field.
 */
public class ManageReportPartsDialogFragment extends DialogFragment implements View.OnClickListener,DatabaseTables, View.OnTouchListener {

    private static final String TAG = ManageReportPartsDialogFragment.class.getSimpleName();
    private String jobId;
    private RelativeLayout relStrip;
    private ImageView img;
    private EditText edtQty;
    private AutoCompleteTextView edtPart;
    private Button btnSave;
    private Button btnCancel;
    /**
     * The job part being edited; null means the dialog adds a new part.
     */
    private ClsJobParts clsJobParts;
    /**
     * Location id of the originally saved part as found in partsLists by setData; stays empty when
     * adding or when the saved number is not in the list.
     */
    private String partLocId="";
    /**
     * Index in partsLists of the originally saved part, or -1 when there is none; saveToDatabase
     * uses it to return the old quantity.
     */
    private int oldSelectedPos = -1;private boolean isFirstTime=true;
    /**
     * Keeps the job id in the arguments bundle so it comes back with the fragment and is read in
     * onCreate.
     */
    public static ManageReportPartsDialogFragment newInstance(String jobId) {
        ManageReportPartsDialogFragment fragment = new ManageReportPartsDialogFragment();
        Bundle args = new Bundle();
        args.putString("jobId",jobId);
        fragment.setArguments(args);
        return fragment;
    }

    public ManageReportPartsDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Loads the part lists before the view exists, so getPartArray in onViewCreated already has
     * them.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            jobId=getArguments().getString("jobId");
        }
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialog);
        if(!partsLists.isEmpty()){
            partsLists.clear();
        }
        // partsLists is the list whose stock setData raises; allPartsLists is read for the old
        // part's loaded stock and to tell known parts from custom ones.
        partsLists = QueryDatabase.getInstance().getJobPartList(QueryDatabase.getInstance().getLocationIdFromUserId(PreferenceData.getUserId()),true);
        if(!allPartsLists.isEmpty()){
            allPartsLists.clear();
        }
        allPartsLists = QueryDatabase.getInstance().getJobPartList(QueryDatabase.getInstance().getLocationIdFromUserId(PreferenceData.getUserId()),true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_report_part_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
        img = (ImageView) view.findViewById(R.id.img);
        edtQty = (EditText) view.findViewById(R.id.edtQty);
        edtPart = (AutoCompleteTextView) view.findViewById(R.id.edtPart);
        btnSave = (CustomButton) view.findViewById(R.id.btnSave);
        btnCancel = (CustomButton) view.findViewById(R.id.btnCancel);
        // Must run before setData in onActivityCreated so that setData can notify the adapter.
        getPartArray();
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        edtPart.setOnTouchListener(this);
    }

    ArrayList<ClsJobPartsList> partsLists = new ArrayList<>();
    ArrayList<ClsJobPartsList> allPartsLists = new ArrayList<>();
    /**
     * With no parts for the location no adapter is set, the field gets no suggestions and adapter
     * stays null. The click handler looks up the clicked suggestion in partsLists by part number
     * and writes that number into the field; with no match the text is left as it is.
     */
    private void getPartArray() {
        if (partsLists.isEmpty()) {
            return;
        }

        adapter = new AutoCompleteTextAdapter(getActivity(),R.layout.autocomplete_dialog_item, partsLists);
          edtPart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               int pos=-1;
               for(int i=0;i<partsLists.size();i++) {
                   if (partsLists.get(i).getPartNumber().equals(((ClsJobPartsList)adapterView.getAdapter().getItem(position)).getPartNumber())) {
                       pos=i;
                       break;
                   }
               }
               if(pos>-1){
                   edtPart.setText(partsLists.get(pos).getPartNumber());
               }
           }
       });
        edtPart.setAdapter(adapter);

    }

    AutoCompleteTextAdapter adapter=null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the dialog window background fully transparent so only the layout's own background
        // shows.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setData();
        setEnable(true);
        setTheme();
        edtPart.setEnabled(true);
        edtPart.setFocusable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back is always consumed here. On its key down it either asks whether to save
                // unsaved changes or closes the dialog directly; its key up does nothing more.
                if(keyCode== KeyEvent.KEYCODE_BACK){
                    if(keyEvent.getAction()!=KeyEvent.ACTION_DOWN){
                        return true;
                    }
                    if (isChanged()) {
                        ProgressDialogUtility.showAlertWithClickEvent(getActivity(), R.string.app_name, R.string.alert_would_you_like_to_save_the_changes_you_have_made, false, true, new ProgressDialogUtility.OnDialogButtonClick() {
                            @Override
                            public void onDialogButtonClick(int button) {
                                // 1 = yes, 2 = no
                                if (button == 1) {
                                    onClickBtnSave();
                                } else if (button == 2) {
                                    ManageReportPartsDialogFragment.this.dismiss();
                                }
                            }
                        }, R.string.yes, R.string.no);
                    }
                    else {
                        ManageReportPartsDialogFragment.this.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // Hides the keyboard before dismissing so it does not stay open over the screen
                // below.
                Utility.hideKeyboard(view);
                ManageReportPartsDialogFragment.this.dismiss();
                break;
            case R.id.btnSave:
                onClickBtnSave();
                break;
        }
    }

    /**
     * Invalid input leaves the dialog open; checkValidation has already shown the reason as a
     * toast.
     */
    private void onClickBtnSave() {
        if (!checkValidation()){
            return;
        }
        Utility.hideKeyboard(edtPart);
        saveToDatabase();
    }

    /**
     * Does nothing when adding. In edit mode it fills both fields from the stored part, then looks
     * that part number up in partsLists.
     */
    private void setData() {
        if(clsJobParts==null){
            return;
        }
        Utility.filter(clsJobParts.getPartNo());
        final String jobPartNo=Utility.filter(clsJobParts.getJobPartNo());
        edtPart.setText(jobPartNo);
        edtQty.setText(clsJobParts.getQty());
        for(int i=0;i<partsLists.size();i++) {
            if (partsLists.get(i).getPartNumber().equals(jobPartNo)) {
                partLocId = partsLists.get(i).getPartLocationId();
                // Add the part's current job quantity back to the in-memory stock so an edit can
                // reuse what this job already holds. For example, 10 in stock and 3 on the job
                // shows 13.
                partsLists.get(i).setQuantityInStock(partsLists.get(i).getQuantityInStock() + Utility.getStockQuantity(clsJobParts.getQty()));
                oldSelectedPos = i;
                break;
            }
        }
        // Tells the adapter partsLists changed; adapter is null when the list was empty.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    private void setEnable(boolean enable){
        edtPart.setEnabled(enable);
        edtPart.setFocusable(enable);
        edtQty.setEnabled(enable);
        edtQty.setFocusable(enable);
    }
    private void setTheme() {
        String themeColor= PreferenceData.getThemeColor();
        // Color.parseColor throws IllegalArgumentException if the stored theme color is not a
        // parseable color string.
        relStrip.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * Checks run in order and stop at the first failure. The stock limit comes from typedPart,
     * which prefers partsLists, so when editing the original part it includes the quantity already
     * on this job: with 10 in stock and 3 on the job, up to 13 is accepted. Custom part numbers
     * skip the stock check.
     */
    private boolean checkValidation() {
        ClsJobPartsList part = typedPart();
        if(edtPart.getText().toString().trim().length()==0){
            MainFragmentActivity.toast(getActivity(),"Please enter part number");
            return false;
        } else if(edtQty.getText().toString().trim().length()==0) {
            MainFragmentActivity.toast(getActivity(),"Please enter quantity");
            return false;
        } else if(Utility.filter(edtQty.getText().toString().trim()).equals("0")) {
            MainFragmentActivity.toast(getActivity(),"Quantity should be greater than 0");
            return false;
        } else if(!isPartCustom() && Integer.parseInt(edtQty.getText().toString().trim())> part.getQuantityInStock()) {
            // Stock of zero or less reports out of stock; otherwise the maximum is shown, e.g.
            // stock 4 and quantity 6 gives "Maximum quantity should be 4".
            if(part.getQuantityInStock()<=0){
                MainFragmentActivity.toast(getActivity(),"Entered part quantity is out of stock");
            } else {
                MainFragmentActivity.toast(getActivity(), "Maximum quantity should be " + part.getQuantityInStock());
            }
            return false;
        }

        return true;
    }

    /**
     * Writes one row, keeping the existing JobPartId when editing or drawing a new unused one when
     * adding. IsNew, CreatedBy and CreatedDate go only into new rows, while is_sync false and the
     * modified and sync times are set on every save.
     */
    private void saveToDatabase() {
            String jobPartId=clsJobParts==null? generateUniqueId()+"":clsJobParts.getJobPartId();
            QueryDatabase.getInstance().getLocationIdFromUserId(PreferenceData.getUserId());
            String oldLocPartId=clsJobParts==null? null:clsJobParts.getPartLocId();
            // Quantity already on the job before this edit, converted by Utility.getStockQuantity;
            // 0 when adding.
            int oldQty=clsJobParts==null? 0:Utility.getStockQuantity(clsJobParts.getQty());
            int newQty=Integer.parseInt(edtQty.getText().toString().trim());
            ContentValues contentValueJobParts = new ContentValues();
            contentValueJobParts.put("JobPartId", jobPartId);
            contentValueJobParts.put("PartNumber", edtPart.getText().toString().trim());
            contentValueJobParts.put("Qty", edtQty.getText().toString().trim());
            contentValueJobParts.put("JobId", jobId);

            // Custom parts are stored with location 0. Known parts take the typed part's location.
            ClsJobPartsList part = typedPart();
            if(!isPartCustom()){
                contentValueJobParts.put("PartLocationId",part.getPartLocationId());
            } else if(isPartCustom()){
                contentValueJobParts.put("PartLocationId",0);
            } else {
                contentValueJobParts.put("PartLocationId",oldLocPartId);
            }
        if (clsJobParts == null) {
            contentValueJobParts.put("IsNew", true);
            contentValueJobParts.put("CreatedBy", PreferenceData.getUserId());
            contentValueJobParts.put("CreatedDate", Utility.getCurrentSyncDateTime());
        }
            contentValueJobParts.put("is_sync", false);
            String currentDate = Utility.getCurrentSyncDateTime();
            contentValueJobParts.put("ModifiedBy",PreferenceData.getUserId());
            contentValueJobParts.put("ModifiedDate", Utility.getCurrentSyncDateTime());
            contentValueJobParts.put("sync_date",currentDate);
            contentValueJobParts.put("sync_date_millis", System.currentTimeMillis());
            QueryDatabase.getInstance().openDb();
            QueryDatabase.getInstance().insertToJobpartsTable(contentValueJobParts);
            QueryDatabase.getInstance().closeDb();
        // Stock is only adjusted when the location had parts loaded; with an empty list the row is
        // still saved but no stock changes.
        if(partsLists.size()>0) {
            if (clsJobParts == null) {
                MainFragmentActivity.toast(getActivity(), "Part added successfully");
                QueryDatabase.getInstance().openDb();
                // Stock is reduced only for a known (not custom) part.
                if (part != null)
                    QueryDatabase.getInstance().updateQuantityInStockToJobPart(part.getPartLocationId(), "" + (part.getQuantityInStock() - newQty));
                QueryDatabase.getInstance().closeDb();
            } else {
                MainFragmentActivity.toast(getActivity(), "Part updated successfully");
                QueryDatabase.getInstance().openDb();
                // Same location as the original part: its partsLists stock includes oldQty from
                // setData, so subtracting oldQty gives the loaded stock back and only the
                // difference is applied. With stock 10 and 3 on the job, held as 13 and reset to
                // 10, a new quantity of 5 writes 8, 1 writes 12, and an unchanged quantity writes
                // nothing.
                if (part != null && partLocId.equals(part.getPartLocationId())) {
                    part.setQuantityInStock(part.getQuantityInStock() - oldQty);
                    if (oldQty > newQty) {
                        QueryDatabase.getInstance().updateQuantityInStockToJobPart(part.getPartLocationId(), "" + (part.getQuantityInStock() +(oldQty-newQty)));
                    } else if (oldQty < newQty) {
                        QueryDatabase.getInstance().updateQuantityInStockToJobPart(part.getPartLocationId(), "" + (part.getQuantityInStock() -(newQty-oldQty)));
                    }
                } else {
                    // The part number changed. Return oldQty to the previous location using the
                    // value from allPartsLists, then take newQty from the typed part. A
                    // custom part only gets the return.
                    if (oldSelectedPos > -1 && !isPartCustom()) {
                        // Reads allPartsLists at an index found in partsLists, so it relies on
                        // both lists having the same order. Example: old stock 10 with oldQty 3
                        // writes 13, and a new part with stock 7 and newQty 2 writes 5.
                        QueryDatabase.getInstance().updateQuantityInStockToJobPart(partLocId, "" + (allPartsLists.get(oldSelectedPos).getQuantityInStock() + oldQty));
                        QueryDatabase.getInstance().updateQuantityInStockToJobPart(part.getPartLocationId(), "" + (part.getQuantityInStock() - newQty));
                    } else if (oldSelectedPos == -1 && !isPartCustom()) {
                        QueryDatabase.getInstance().updateQuantityInStockToJobPart(part.getPartLocationId(), "" + (part.getQuantityInStock() - newQty));
                    } else if (oldSelectedPos > -1 && isPartCustom()) {
                        QueryDatabase.getInstance().updateQuantityInStockToJobPart(partLocId, "" + (allPartsLists.get(oldSelectedPos).getQuantityInStock() + oldQty));
                    }
                }
                QueryDatabase.getInstance().closeDb();
            }
        }
        // Refreshes the job parts screen, found by its class-name tag, so its list and total
        // include the saved row.
        Fragment fragment =getActivity().getSupportFragmentManager().findFragmentByTag(JobPartFragment.class.getSimpleName());
        if (fragment != null) {
            ((JobPartFragment)fragment).setAdapter();
            ((JobPartFragment)fragment).setTotal();
            ((JobPartFragment)fragment).setPartList();
        }
            // Broadcasts the notify action with message "job_part" to receivers registered for it.
            Intent serviceIntent = new Intent("com.app.scc.NOTIFY_SERVICE");
            serviceIntent.putExtra("message", "job_part");
            getActivity().sendBroadcast(serviceIntent);
            ManageReportPartsDialogFragment.this.dismiss();

    }

    /** The entry of the typed part number: from the suggestions, else from the full part list. */
    private ClsJobPartsList typedPart() {
        // partsLists entries come first, so a known part resolves to the entry whose stock setData
        // may have raised; null for custom or empty text.
        ArrayList<ClsJobPartsList> parts = new ArrayList<>(partsLists);
        parts.addAll(allPartsLists);
        for (ClsJobPartsList part : parts) {
            if (part.getPartNumber().equals(edtPart.getText().toString().trim())) {
                return part;
            }
        }
        return null;
    }

    /**
     * True when the trimmed text matches no number in allPartsLists, which includes empty text.
     */
    private boolean isPartCustom(){
        for(int i=0;i<allPartsLists.size();i++) {
            if (allPartsLists.get(i).getPartNumber().equals(edtPart.getText().toString().trim())){
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a random value from 0 to Integer.MAX_VALUE - 2, converts it with Utility.getInt and
     * recurses until no JobPart row has that JobPartId.
     */
    private int generateUniqueId(){
        String random=new Random().nextInt(Integer.MAX_VALUE-1)+"";
        int uniqueId=Utility.getInt(random);
        boolean isExist=QueryDatabase.getInstance().checkIdExists("JobPart", "JobPartId", String.valueOf(uniqueId));
        return (isExist)?generateUniqueId():uniqueId;
    }

    public ClsJobParts getClsJobParts() {
        return clsJobParts;
    }

    public void setClsJobParts(ClsJobParts clsJobParts) {
        this.clsJobParts = clsJobParts;
    }

    /**
     * In edit mode compares both fields with the stored values, the part number after
     * Utility.filter; in add mode any non-empty field counts as a change. Fields not yet bound
     * count as unchanged.
     */
    public boolean isChanged() {
        if(clsJobParts!=null){
            if(edtPart!=null && !edtPart.getText().toString().trim().equals(Utility.filter(clsJobParts.getJobPartNo()))){
                return true;
            } else if(edtQty!=null && !edtQty.getText().toString().trim().equals(clsJobParts.getQty())){
                return true;
            }
        } else{
            if(edtPart!=null){
                if(Utility.isNotEmpty(edtPart.getText().toString().trim())){
                    return true;
                }
            }
            if(edtQty!=null){
                if(Utility.isNotEmpty(edtQty.getText().toString().trim())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when a touch event is dispatched to a view. This allows listeners to
     * get a chance to respond before the target view.
     *
     * @param view  The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *              the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Opens the suggestions on any touch; returning false lets the field still handle the
        // touch itself, such as focus and cursor placement.
        switch (view.getId()){
            case R.id.edtPart:
                edtPart.showDropDown();
                break;
        }
        return false;
    }
}
