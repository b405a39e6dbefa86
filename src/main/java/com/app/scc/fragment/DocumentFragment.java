/*
 * Shows a job's documents in a list and starts adding a new document from the camera or the
 * gallery. Rows are loaded in onActivityCreated and loaded again whenever update() is called. The
 * camera button opens a choice dialog. On API 23 and later, the choice goes through a
 * RequestPermission held in a field, and onRequestPermissionsResult forwards the result to it. The
 * picked file path goes to onImageSelected, which opens DocumentDialogFragment; that dialog saves
 * the row and calls update(). Tapping a row opens ImageViewFragment with that row's document.
 */
package com.app.scc.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.adapter.DocumentAdapter;
import com.app.scc.cache.ImageLoader;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsDocument;
import com.app.scc.ui.permission.OnRequestPermission;
import com.app.scc.ui.permission.RequestPermission;
import com.app.scc.utility.ImageFilePath;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the documents of one job and lets the user add one from the camera or the gallery.
 * setJobId must be called before the activity is created, because setAdapter queries the rows by
 * jobId; it also keeps the id in the arguments, from which a re-created fragment reads it back.
 */
public class DocumentFragment extends Fragment implements AdapterView.OnItemClickListener,
        DatabaseTables, View.OnClickListener,OnRequestPermission {

    private static final String TAG = "DocumentFragment";
    /**
     * The two request codes tell onPermissionGrantedClick and onPermissionDeniedClick which action
     * to resume once permissions are resolved.
     */
    private static final int CAMERA_REQUEST_PERMISSION = 1001;
    private static final int GALLERY_REQUEST_PERMISSION = 1002;

    private DocumentAdapter documentAdapter;
    private ListView listEquipment;
    private ImageButton imgCamera;


    private String jobId;
    /**
     * A new instance replaces this field on each choice, so only the most recent request receives
     * forwarded permission results.
     */
    private RequestPermission requestPermission;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A jobId already set on this instance through setJobId is kept. After re-creation the
        // field is null, so the id is restored from the arguments.
        if (jobId == null && getArguments() != null) {
            jobId = getArguments().getString("jobId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listEquipment = (ListView) view.findViewById(R.id.listEquipment);
        TextView txtNoItem = (TextView) view.findViewById(R.id.txtNoItem);
        // The list shows txtNoItem whenever the adapter has no rows, for example for a job with no
        // documents.
        listEquipment.setEmptyView(txtNoItem);
        listEquipment.setOnItemClickListener(this);

        imgCamera = (ImageButton) view.findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated has bound listEquipment, which setAdapter needs to be
        // non-null.
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setHeaderTitle("Document");
        ((MainFragmentActivity) getActivity()).setNavMenu(false);
    }

    private void setAdapter() {
        // The adapter is created once and reused. Each call replaces its list with a new query
        // result and attaches it to the list view again.
        if (documentAdapter == null) {
            documentAdapter = new DocumentAdapter(getActivity());
        }
        ArrayList<ClsDocument> list = getDataFromDatabase();
        documentAdapter.setList(list);
        listEquipment.setAdapter(documentAdapter);
    }

    private ArrayList<ClsDocument> getDataFromDatabase() {
        return QueryDatabase.getInstance().getDocumentData(jobId);
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
        // An existing arguments bundle is reused so that other keys in it are kept. setArguments
        // is meant to be called before the fragment is added to the activity.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString("jobId", jobId);
        setArguments(args);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current list, which is the same list the rows were drawn
        // from.
        if (documentAdapter == null)
            return;

        ClsDocument clsDocument = documentAdapter.getList().get(position);
        // The stored document value is passed through Utility.filter before being handed on as the
        // "link" argument.
        final String link = Utility.filter(clsDocument.getDocument());

        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        args.putString("link", link);
        fragment.setArguments(args);
        ((MainFragmentActivity) getActivity()).switchFragment(fragment, ImageViewFragment.class.getSimpleName(), true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgCamera) {
            openChoiceDialog();
        }
    }

    /**
     * The download starts only when the dialog callback reports which == 1. onPreExecute shows a
     * progress dialog and doInBackground fetches the file off the main thread. onPostExecute
     * dismisses the progress dialog and opens the file if a local copy exists.
     */
    private void showDownloadDialog(final String link) {
        ProgressDialogUtility.showAlertWithClickEvent(getActivity(), R.string.alert_document,
                R.string.alert_doc_message, false, true,
                new ProgressDialogUtility.OnDialogButtonClick() {
                    @Override
                    public void onDialogButtonClick(int which) {
                        if (which == 1) {
                            new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    return ImageLoader.downloadDocument(link);
                                }

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    ProgressDialogUtility.show(getActivity(), null, false);
                                }

                                @Override
                                protected void onPostExecute(Boolean aBoolean) {
                                    super.onPostExecute(aBoolean);
                                    ProgressDialogUtility.dismiss();
                                    File file = ImageLoader.getFileFromUrl(link);
                                    if (file != null && file.exists()) {
                                        ImageFilePath.openImage(getActivity(), file.getAbsolutePath());
                                    }
                                }
                            }.execute();
                        }
                    }
                }, R.string.ok, R.string.cancel);
    }


    private void openChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose action");
        // which is the index of the tapped item, so 0 is "Camera" and 1 is "Gallery".
        builder.setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        //Camera
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            List<String> permissionsList = new ArrayList<>();
                            // The camera path asks for external storage write and camera access;
                            // the gallery path asks only for storage write.
                            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            permissionsList.add(Manifest.permission.CAMERA);
                            // This fragment is passed in as the callback, so the outcome of the
                            // request comes back through onPermissionGrantedClick or
                            // onPermissionDeniedClick with CAMERA_REQUEST_PERMISSION.
                            requestPermission = new RequestPermission(getActivity(), DocumentFragment.this, permissionsList, CAMERA_REQUEST_PERMISSION);
                            requestPermission.requestPermission();
                        } else {
                            takePictureFromCamera();
                        }
                    }
                    break;
                    case 1: {
                        //Gallery
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            List<String> permissionsList = new ArrayList<>();
                            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            requestPermission = new RequestPermission(getActivity(), DocumentFragment.this, permissionsList, GALLERY_REQUEST_PERMISSION);
                            requestPermission.requestPermission();
                        } else {
                            choosePictureFromGallery();
                        }
                    }
                    break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void choosePictureFromGallery() {
        // The gallery and camera callbacks both lead to onImageSelected, so either source ends in
        // the same description dialog.
        ImageFilePath.choosePicture(getActivity(), new ImageFilePath.OnImageChosen() {
            @Override
            public void onImageChosen(String path) {
                onImageSelected(path);
            }
        });
    }

    private void takePictureFromCamera() {
        ImageFilePath.takePicture(getActivity(), new ImageFilePath.OnImageChosen() {
            @Override
            public void onImageChosen(String path) {
                onImageSelected(path);
            }
        });
    }

    public void onImageSelected(String path) {
        // A null path opens no dialog. Otherwise the dialog gets this fragment's jobId, so the
        // saved row belongs to the same job as the list.
        if (path != null) {
            DocumentDialogFragment dialogFragment = DocumentDialogFragment.newInstance(jobId, path);
            ((MainFragmentActivity) getActivity()).showDialog(dialogFragment);
        }
    }

    /**
     * Called by DocumentDialogFragment after its insert. It queries the database again so the new
     * document shows in the list.
     */
    public void update() {
        setAdapter();
    }

    @Override
    public void onPermissionGrantedClick(int requestId) {
        // Each request code resumes the action it stands for, and any other code is ignored.
        switch (requestId) {
            case CAMERA_REQUEST_PERMISSION: {
                takePictureFromCamera();
            }
            break;
            case GALLERY_REQUEST_PERMISSION: {
                choosePictureFromGallery();
            }
            break;
        }

    }

    @Override
    public void onPermissionDeniedClick(int requestId) {
        // Denial only shows a toast for the action refused; nothing else is opened.
        switch (requestId) {
            case CAMERA_REQUEST_PERMISSION: {
                Utility.toast(getActivity(), getResources().getString(R.string.permission_denied_camera));
            }
            break;
            case GALLERY_REQUEST_PERMISSION: {
                Utility.toast(getActivity(), getResources().getString(R.string.permission_denied_gallery));
            }
            break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded only when a request was made from this fragment. Before the
        // first choice the field is null and the result is ignored here.
        if (requestPermission != null)
            requestPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
