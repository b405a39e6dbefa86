/*
 * Collects a description for an image file picked for a job and saves it as a new row in the
 * document table. newInstance puts the job id and file path into the arguments, and onCreate reads
 * them back. onViewCreated binds the views, and onActivityCreated fills them once the dialog
 * window exists. A tap on save first runs checkValidation and then saveToDatabase. That method
 * inserts the row, asks a DocumentFragment found by its tag to reload its list, and dismisses the
 * dialog.
 */
package com.app.scc.fragment;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomButton;
import com.app.scc.utility.Utility;

import java.util.Random;

public class DocumentDialogFragment extends DialogFragment implements View.OnClickListener, DatabaseTables {

 private static final String TAG = "DocumentDialogFragment";
 private RelativeLayout relStrip;
 private ImageView img;
 private EditText edtDesc;
 private Button btnSave, btnCancel;
 private TextView txtImageName;

 private String jobId, path;

 /**
  * The values go into the arguments bundle and not into fields, so a dialog that the framework
  * re-creates still has them when onCreate reads them.
  */
 public static DocumentDialogFragment newInstance(String jobId, String path) {
  DocumentDialogFragment fragment = new DocumentDialogFragment();
  Bundle args = new Bundle();
  args.putString("jobId", jobId);
  args.putString("path", path);
  fragment.setArguments(args);
  return fragment;
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // When no arguments were set, for example after a plain constructor call, jobId and path stay
  // null.
  if (getArguments() != null) {
   jobId = getArguments().getString("jobId");
   path = getArguments().getString("path");
  }
  setStyle(STYLE_NORMAL, R.style.AppThemeDialog);
 }

 @Nullable
 @Override
 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
  View view = inflater.inflate(R.layout.fragment_document_dialog, container, false);
  return view;
 }

 @Override
 public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
  super.onViewCreated(view, savedInstanceState);

  relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
  img = (ImageView) view.findViewById(R.id.img);
  edtDesc = (EditText) view.findViewById(R.id.edtDesc);
  // Both buttons are cast to CustomButton, so the layout must declare that type for these ids or
  // the cast throws ClassCastException.
  btnSave = (CustomButton) view.findViewById(R.id.btnSave);
  btnCancel = (CustomButton) view.findViewById(R.id.btnCancel);
  txtImageName = (TextView) view.findViewById(R.id.txtImageName);

  btnCancel.setOnClickListener(this);
  btnSave.setOnClickListener(this);
 }

 @Override
 public void onActivityCreated(Bundle savedInstanceState) {
  super.onActivityCreated(savedInstanceState);
  // getDialog() only has a window after the dialog is created, which is why this runs here and not
  // in onCreate. The colour "#00000000" has alpha 0, so the window background is fully
  // transparent.
  getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
  setData();
  setEnable(true);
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
    // If the description is blank, checkValidation shows a toast and nothing is saved. The dialog
    // stays open so the user can type one.
    if (checkValidation()) {
     Utility.hideKeyboard(edtDesc);
     saveToDatabase();
    }
    break;
   default:
    break;
  }
 }

 private void setData() {
  String fileName = Utility.getFileName(path);
  txtImageName.setText(fileName);
 }

 private void setEnable(boolean enabled) {
 }

 private void setTheme() {
  String themeColor = PreferenceData.getThemeColor();
  // Color.parseColor throws IllegalArgumentException when the stored theme string is not a colour
  // it can parse.
  relStrip.setBackgroundColor(Color.parseColor(themeColor));
 }

 public boolean checkValidation() {
  boolean flag = true;

  // Trimming makes text of only whitespace count as empty: "   " trims to length 0 and is
  // rejected.
  if (edtDesc.getText().toString().trim().length() == 0) {
   MainFragmentActivity.toast(getActivity(), "Please enter description");
   flag = false;
  }else {
   flag = true;
  }
  return flag;
 }

 public void saveToDatabase() {
  // One timestamp is used for both CreatedDate and sync_date, so the two columns of a new row
  // always match.
  String currentDate = Utility.getCurrentSyncDateTime();
  String desc = edtDesc.getText().toString().trim();
  int callPadHistoryLogId = generateUniqueId();

  ContentValues contentValues = new ContentValues();
  contentValues.put("CallPadHistoryLogId", callPadHistoryLogId);
  // The CallPadId is not passed in; it is looked up from the job rows using jobId.
  contentValues.put("CallPadId", QueryDatabase.getInstance().getCallPadIdUsingJobIdFromJobs(jobId));
  contentValues.put("Document", path);
  contentValues.put("Note", desc);
  contentValues.put("JobId", jobId);
  contentValues.put("CreatedDate", currentDate);
  contentValues.put("CreatedBy", PreferenceData.getUserId());
  contentValues.put("IsNew", true);
  // A new row is stored with IsNew set to true and is_sync set to false.
  contentValues.put("is_sync", false);
  contentValues.put("sync_date", currentDate);
  contentValues.put("sync_date_millis", System.currentTimeMillis());

  QueryDatabase.getInstance().insertToDocumentTable(contentValues);
  MainFragmentActivity.toast(getActivity(), "Document added successfully");

  // The list fragment is found by its simple class name as the tag. If it is not in the activity,
  // only the dialog closes and no list is refreshed.
  Fragment fragment = ((MainFragmentActivity) getActivity()).getFragmentFromTag(DocumentFragment.class.getSimpleName());
  if (fragment != null) {
   DocumentFragment documentFragment = (DocumentFragment) fragment;
   documentFragment.update();
  }
  dismiss();
 }

 private int generateUniqueId() {
  Random random = new Random();
  // nextInt(Integer.MAX_VALUE - 1) draws from 0 up to Integer.MAX_VALUE - 2. If the id is already
  // in the CallPadHistoryLogId column, the method calls itself to draw again, and it repeats until
  // checkIdExists returns false.
  int id = Utility.getInt("" + random.nextInt(Integer.MAX_VALUE - 1));
  boolean exists = QueryDatabase.getInstance().checkIdExists("Document", "CallPadHistoryLogId", String.valueOf(id));
  //checks if new Id exists in the document table, returns true if exists
  if (exists) id = generateUniqueId();
  return id;
 }

}
