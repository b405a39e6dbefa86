/*
 * Captures a signature drawn on a SignatureView, writes it as a PNG under external storage and
 * stores the file path on the invoice record. A Save click on API 23 and above goes through
 * RequestPermission for the storage permissions, whose result comes back through
 * onPermissionGrantedClick or onPermissionDeniedClick; older versions save straight away.
 * saveAllData builds the file path and starts FileSaveTask, whose doInBackground writes the bitmap
 * and returns the path or null. onPostExecute runs on the UI thread and calls saveToDatabase,
 * which writes the path to the Signature column and then calls goBack three times. setInvoiceId
 * must be called before Save, because both the file name and the database update use invoiceId.
 */
package com.app.scc.fragmanageaccount;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.ui.permission.OnRequestPermission;
import com.app.scc.ui.permission.RequestPermission;
import com.app.scc.utility.Utility;
import com.kyanogen.signatureview.SignatureView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignatureFragment extends Fragment implements View.OnClickListener, DatabaseTables, OnRequestPermission {
    private SignatureView signatureView;
    private RequestPermission requestPermission;
    /**
     * Request code handed to RequestPermission and checked in both permission callbacks, so
     * results for other requests are ignored.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 1051;
    private String invoiceId;

    public SignatureFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signature, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signatureView = (SignatureView) view.findViewById(R.id.signatureView);

        view.findViewById(R.id.txtCancel).setOnClickListener(this);
        view.findViewById(R.id.txtSave).setOnClickListener(this);
        view.findViewById(R.id.txtClear).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Accounting");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes this class's simple name to MainFragmentActivity.setCurrentTop each time the
        // fragment starts.
        MainFragmentActivity.setCurrentTop(SignatureFragment.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtSave:
                // Runtime permissions exist from Android 6.0 (API 23); below that, storage access
                // is granted at install time, so saving starts immediately.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissionList = new ArrayList<>();
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    // A new RequestPermission is built per click and kept in the field so
                    // onRequestPermissionsResult can forward the system result to it.
                    requestPermission = new RequestPermission(getActivity(), this, permissionList, WRITE_EXTERNAL_STORAGE_PERMISSION);
                    requestPermission.requestPermission();
                } else {
                    saveAllData();
                }
                break;
            case R.id.txtCancel:
                // Cancel behaves like the back button.
                getActivity().onBackPressed();
                break;
            case R.id.txtClear:
                // Clearing only wipes the drawing; the user stays on this screen.
                signatureView.clearCanvas();
                break;
        }
    }

    @Override
    public void onPermissionGrantedClick(int requestCode) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION)
            saveAllData();
    }

    @Override
    public void onPermissionDeniedClick(int requestCode) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION)
            Utility.toast(getActivity(), getResources().getString(R.string.permission_denied_gallery));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The field is null until Save has been clicked on API 23 or above, so results are
        // forwarded only after a request was made.
        if (requestPermission != null)
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private double getDoubleValue(String val) {
        // An empty value gives 0.0; otherwise the filtered text is parsed, e.g. "12.5" gives 12.5,
        // and text that is not a number makes Double.parseDouble throw NumberFormatException.
        return Utility.isNotEmpty(val) ? Double.parseDouble(Utility.filter(val)) : 0.0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.log("tag", "onDestroy");
    }

    private String getDestinationPath() {
        // The folder sits at the external storage root, is named after the app_name string, and is
        // created with any parent folders when missing.
        String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
        File rootFile = new File(rootDir);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name depends only on invoiceId, so invoice "42" always maps to PNG_42.png and saving
        // again overwrites that same file.
        String fileName = "PNG_" + invoiceId + ".png";
        return (rootDir + fileName);
    }

    public void saveAllData() {
        // An empty signature shows a toast and returns before any file or database write.
        if (signatureView.isBitmapEmpty()) {
            MainFragmentActivity.toast(getActivity(), "");
            return;
        }
        // The path, including the folder creation, is worked out on the UI thread before the
        // background task starts.
        new FileSaveTask(getActivity()).execute(getDestinationPath());
    }

    /**
     * Declared as an inner class so doInBackground can read signatureView and onPostExecute can
     * call the fragment's saveToDatabase.
     */
    public class FileSaveTask extends AsyncTask<String, Void, String> {
        private Context context;

        public FileSaveTask(Context cx) {
            this.context = cx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // At least one parameter is required; only the first, the destination path, is used.
            if (params == null || params.length < 1) {
                throw new IllegalArgumentException("You should offer 1 params, for the destination file save path");
            }
            String path = params[0];
            try {
                File file = new File(path);
                // An existing file is deleted and recreated so the PNG is written into an empty
                // file; if createNewFile returns false the task returns null.
                if (!file.exists()) {
                    if (!file.createNewFile()) {
                        Utility.log("signature file is not created");
                        return null;
                    }
                } else {
                    file.delete();
                    if (!file.createNewFile()) {
                        Utility.log("signature file is not created");
                        return null;
                    }
                }
                OutputStream stream = null;
                try {
                    stream = new BufferedOutputStream(new FileOutputStream(path));
                    // The bitmap is taken from the view on the background thread.
                    Bitmap signatureBitmap = signatureView.getSignatureBitmap();

                    stream.close();
                    stream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                    stream.flush();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e)
            {
                // Any IOException from creating or writing the file ends the task with a null
                // result.
                e.printStackTrace();
                return null;
            }
            // A failed createNewFile or a caught IOException returns null.
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            // A null path means the file could not be written, and the database is left unchanged.
            if (Utility.isNotEmpty(path)) {
                // onPostExecute runs on the UI thread, which lets saveToDatabase show a toast and
                // change screens directly.
                saveToDatabase(path);
            } else {
                Utility.log("Error in saving sign in file");
            }
        }
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    /**
     * Stores the file path, not the image data, in the Signature column of the invoice row keyed
     * by invoiceId, shows a success toast, then calls goBack three times in a row.
     */
    private void saveToDatabase(String sign) {
        ContentValues cvJobs = new ContentValues();
        cvJobs.put("Signature", sign);
        Utility.log("============updateSignature============");
        QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, cvJobs);
        MainFragmentActivity.toast(getActivity(), "Invoice created successfully");
        ((MainFragmentActivity) getActivity()).goBack();
        ((MainFragmentActivity) getActivity()).goBack();
        ((MainFragmentActivity) getActivity()).goBack();
    }
}
