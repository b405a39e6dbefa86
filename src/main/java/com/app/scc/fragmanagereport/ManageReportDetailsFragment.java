/*
 * Shows a job appointment's summary and routes the technician to its related screens. When the
 * view is created it loads the customer name, bill-to owner, job reference and the stored check-in
 * and check-out times from QueryDatabase. It then wires every row to onClick. Most rows open
 * another fragment through MainFragmentActivity.switchFragment. The check-in, check-out and
 * no-show rows write the current time straight to the database. The camera button asks for runtime
 * permissions, and the result arrives through onRequestPermissionsResult and the
 * OnRequestPermission callbacks.
 */
package com.app.scc.fragmanagereport;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanageaccount.ManageAccountingDetailsFragment;
import com.app.scc.fragment.DocumentDialogFragment;
import com.app.scc.fragment.JobPartFragment;
import com.app.scc.fragment.JobPartsOrderFragment;
import com.app.scc.fragment.StickyNoteDialogFragment;
import com.app.scc.fragment.TechnicalDocLinkFragment;
import com.app.scc.fragment.TechnicalDocumentsFragment;
import com.app.scc.model.ClsBillingToOwner;
import com.app.scc.model.ClsCustomer;
import com.app.scc.ui.permission.OnRequestPermission;
import com.app.scc.ui.permission.RequestPermission;
import com.app.scc.utility.ImageFilePath;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ManageReportDetailsFragment extends Fragment implements
		View.OnClickListener,OnRequestPermission {

	private static final String TAG = ManageReportDetailsFragment.class
			.getSimpleName();
	/**
	 * Clickable rows; all are bound in onViewCreated and dispatched by view id in onClick.
	 */
	private RelativeLayout relEquipments, relTechnicalDocuments,
			relJobPartsOrder, relReport, relChqIn, relChqOut,
			relStickyNote, relCreateReceipt, relJobParts, relMarkAsNoShow;

	private ImageButton imgCamera;
	/**
	 * Identifiers set from outside through the setters. onViewCreated reads them, so they must be
	 * set before the fragment is shown; a null id just makes the lookups find nothing.
	 */
	private String jobId, appointmentId, jobRefNo, custId;

	private TextView txtChqIn, txtChqOut;
	/**
	 * Request codes passed to RequestPermission and echoed back to onPermissionGrantedClick and
	 * onPermissionDeniedClick, so each callback knows whether to resume the camera or the gallery
	 * action.
	 */
	private final static int CAMERA_REQUEST_PERMISSION = 1001;
	private final static int GALLERY_REQUEST_PERMISSION = 1002;

	public ManageReportDetailsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_manage_report, container,
				false);
	}

	/**
	 * Binds the views, fills the header fields from the database, and only then attaches the click
	 * listeners.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		relEquipments = (RelativeLayout) view.findViewById(R.id.relEquipments);
		relTechnicalDocuments = (RelativeLayout) view
				.findViewById(R.id.relTechnicalDocuments);
		relJobPartsOrder = (RelativeLayout) view
				.findViewById(R.id.relJobPartsOrder);
		relJobParts = (RelativeLayout) view.findViewById(R.id.relJobParts);
		relReport = (RelativeLayout) view.findViewById(R.id.relReport);
		relChqIn = (RelativeLayout) view.findViewById(R.id.relChqIn);
		relMarkAsNoShow=(RelativeLayout)view.findViewById(R.id.relMarkAsNoShow);
		relChqOut = (RelativeLayout) view.findViewById(R.id.relChqOut);
		relCreateReceipt = (RelativeLayout) view
				.findViewById(R.id.relCreateReceipt);
		relStickyNote = (RelativeLayout) view.findViewById(R.id.relStickyNote);
		imgCamera = (ImageButton) view.findViewById(R.id.imgCamera);
		txtChqIn = (TextView) view.findViewById(R.id.txtChqIn);
		txtChqOut = (TextView) view.findViewById(R.id.txtChqOut);
		String title;
		// If no customer row exists, the job-site labels keep their layout defaults. Otherwise the
		// label gets a trailing " - " when a name follows it.
		ClsCustomer clsCustomer=QueryDatabase.getInstance().getCustomerDetailsFromCustomerId(custId);
		if(clsCustomer!=null){
			title=clsCustomer.getFirstName()+" "+clsCustomer.getLastName();
			((TextView) getView().findViewById(R.id.txtJobSite)).setText(Utility.isNotEmpty(title)?"Job Site / Tenant - ":"Job Site / Tenant");
			((TextView) getView().findViewById(R.id.txtJobSiteValue)).setText(""+title);

		}
		// The bill-to owner is looked up by job id, not by customer id.
		ClsBillingToOwner clsBillingToOwner=QueryDatabase.getInstance().getBillToOwnerDetailsFromJobId(jobId);
		if(clsBillingToOwner!=null){
			title=clsBillingToOwner.getFirstName()+" "+clsBillingToOwner.getLastName();
			((TextView) getView().findViewById(R.id.txtBillTo)).setText(Utility.isNotEmpty(title)?"Bill To / Owner - ":"Bill To / Owner");
			((TextView) getView().findViewById(R.id.txtBillToValue)).setText(Utility.isNotEmpty(title)?title:"");
		}

		TextView txtJobRefNo = (TextView) view.findViewById(R.id.txtJobRefNo);
		// When no reference number was set, the layout's default text is left in place.
		if (Utility.isNotEmpty(jobRefNo)) {
			txtJobRefNo.setText(jobRefNo);
		}

		// Element 1 of the report holds the start time and element 2 the end time, both in the
		// ISO-like pattern yyyy-MM-dd'T'HH:mm:ss. They are reformatted to MM/dd/yyyy HH:mm for
		// display.
		String[] report = QueryDatabase.getInstance()
				.getReportFromJobAppointment(appointmentId);
		if (report != null) {
			setStartTime(Utility.convertDateToFormat(report[1],
					"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm", false));
			setEndTime(Utility.convertDateToFormat(report[2],
					"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm", false));
		}

		relEquipments.setOnClickListener(this);
		relTechnicalDocuments.setOnClickListener(this);
		relJobPartsOrder.setOnClickListener(this);
		relJobParts.setOnClickListener(this);
		relReport.setOnClickListener(this);
		relChqIn.setOnClickListener(this);
		relMarkAsNoShow.setOnClickListener(this);
		relChqOut.setOnClickListener(this);
		relCreateReceipt.setOnClickListener(this);
		relStickyNote.setOnClickListener(this);
		imgCamera.setOnClickListener(this);
	}

	/**
	 * Appends the time in red HTML after the check-in label, or shows the bare label when the time
	 * is empty. The null check on txtChqIn means a call made before the views are bound does
	 * nothing.
	 */
	private void setStartTime(String time) {
		if (txtChqIn != null) {
			if (Utility.isNotEmpty(time)) {
				String text = getString(R.string.check_in_to_appt)
						+ " <font color=#FF0000>(" + time + ")</font>";
				txtChqIn.setText(Html.fromHtml(text));
			} else {
				txtChqIn.setText(getString(R.string.check_in_to_appt));
			}
		}
	}

	/**
	 * Same display rule as setStartTime, for the check-out label. The HTML string is built before
	 * the checks but is only used when the time is non-empty.
	 */
	private void setEndTime(String time) {
		String text = getString(R.string.check_out_of_appt)
				+ " <font color=#FF0000>(" + time + ")</font>";
		if (txtChqOut != null) {
			if (Utility.isNotEmpty(time)) {
				txtChqOut.setText(Html.fromHtml(text));
			} else {
				txtChqOut.setText(getString(R.string.check_out_of_appt));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs on every return to this screen, including coming back from a child fragment, so the
	 * shared header title and nav-menu state are reset each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Report");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	/**
	 * Navigation rows pass the ids a child screen needs, through its setters, before switching.
	 * Check-in, check-out and no-show update the database and the labels in place, with no screen
	 * change.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.relEquipments:
				ReportEquipmentFragment equipmentFragment = new ReportEquipmentFragment();
				equipmentFragment.setJobId(getJobId());
				equipmentFragment.setCustId(custId);
				((MainFragmentActivity) getActivity())
						.switchFragment(equipmentFragment,
								ReportEquipmentFragment.class.getSimpleName(), true);
				break;

			case R.id.relTechnicalDocuments:
				TechnicalDocumentsFragment technicalDocumentsFragment = new TechnicalDocumentsFragment();
				technicalDocumentsFragment.setJobId(getJobId());
				technicalDocumentsFragment.setCustId(custId);
				((MainFragmentActivity) getActivity())
						.switchFragment(technicalDocumentsFragment,
								TechnicalDocLinkFragment.class.getSimpleName(), true);
				break;

			case R.id.relJobPartsOrder:
				JobPartsOrderFragment jobPartsOrderFragment = new JobPartsOrderFragment();
				jobPartsOrderFragment.setJobId(jobId);
				jobPartsOrderFragment.setShowInvoiceTotal(true);
				jobPartsOrderFragment.setEditable(true);
				((MainFragmentActivity) getActivity())
						.switchFragment(jobPartsOrderFragment,
								JobPartsOrderFragment.class.getSimpleName(), true);
				break;

			case R.id.relJobParts:
				JobPartFragment jobPartFragment = new JobPartFragment();
				jobPartFragment.setJobId(jobId);
				jobPartFragment.setShowInvoiceTotal(true);
				jobPartFragment.setEditable(true);
				((MainFragmentActivity) getActivity()).switchFragment(
						jobPartFragment, JobPartFragment.class.getSimpleName(),
						true);
				break;

			case R.id.relReport:
				ReportFragment reportFragment = new ReportFragment();
				reportFragment.setAppointmentId(appointmentId);
				reportFragment.setJobId(jobId);
				((MainFragmentActivity) getActivity()).switchFragment(
						reportFragment, ReportFragment.class.getSimpleName(),
						true);
				break;

			// Stamps the current time as the appointment's start in the stored pattern. It reuses
			// that string for the label, so the screen and the database stay in step. A repeated
			// tap overwrites the earlier time.
			case R.id.relChqIn:
				String startTime = Utility.convertMillisToDate(
						System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
				QueryDatabase.getInstance()
						.updateJobReportStartTimeToJobAppointment(
								appointmentId, startTime);
				setStartTime(Utility.convertDateToFormat(startTime,
						"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm", false));
				MainFragmentActivity.toast(getActivity(),
						"Successfully checked In");
				break;

			// Mirror of check-in for the end time; a repeated tap also overwrites the previous
			// check-out.
			case R.id.relChqOut:
				String endTime = Utility.convertMillisToDate(
						System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
				QueryDatabase.getInstance()
						.updateJobReportEndTimeToJobAppointment(appointmentId,
								endTime);
				setEndTime(Utility.convertDateToFormat(endTime,
						"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm", false));
				MainFragmentActivity.toast(getActivity(),
						"Successfully checked Out");
				break;

			// Marks a no-show in two writes. First the appointment gets the current time as its
			// end, a default description from resources and the status "20". Then the job's own
			// status is updated.
			case R.id.relMarkAsNoShow:
				String noShowTime=Utility.convertMillisToDate(
						System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
				String description=getString(R.string.mark_as_no_show_default_description);
				QueryDatabase.getInstance()
						.updateJobReportEndTimeReportDescAndStatusToJobAppointment(appointmentId,noShowTime,description,"20");
				setEndTime(Utility.convertDateToFormat(noShowTime,
						"yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm", false));
				// Updates the job row separately from the appointment; null is passed for the
				// next-job-count argument.
				QueryDatabase.getInstance()
						.updateJobStatusAndNextJobCountToJob(
								getJobId(),
								Utility.filter("1"),
								null);
				MainFragmentActivity.toast(getActivity(),
						getString(R.string.appointment_marked_as_no_show_saved_successfully));
				break;

			// Opens the accounting screen with no invoice id and no invoice type.
			case R.id.relCreateReceipt:
				ManageAccountingDetailsFragment accountingDetailsFragment = new ManageAccountingDetailsFragment();
				accountingDetailsFragment.setInvoiceId(null);
				accountingDetailsFragment.setJobId(jobId);
				accountingDetailsFragment.setCustId(custId);
				accountingDetailsFragment.setInvoiceType(null);
				// These are static flags, shared by every ManageAccountingDetailsFragment
				// instance. They are set before the switch so the new screen starts as an editable
				// new invoice.
				ManageAccountingDetailsFragment.isNewInvoice = true;
				ManageAccountingDetailsFragment.isEnabled = true;
				Utility.log(TAG, "jobId?" + jobId +  "& custId?" + custId);
				((MainFragmentActivity) getActivity())
						.switchFragment(
								accountingDetailsFragment,
								ManageAccountingDetailsFragment.class
										.getSimpleName(), true);
				break;

			// Shown as a dialog over this screen rather than replacing it.
			case R.id.relStickyNote:
				StickyNoteDialogFragment fragment = StickyNoteDialogFragment
						.newInstance(jobId, appointmentId,custId);
				((MainFragmentActivity) getActivity()).showDialog(fragment);
				break;

			case R.id.imgCamera:
				openChoiceDialog();
				break;
		}
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId = appointmentId;
	}


	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	/**
	 * Offers Camera (index 0) or Gallery (index 1). On Android M and above it asks for runtime
	 * permissions first and continues in onPermissionGrantedClick. Below M, permissions are
	 * granted at install, so it goes straight to the picker.
	 */
	private void openChoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose action");
		builder.setItems(new String[] { "Camera", "Gallery" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Which selection is 0, launch camera
						if (which == 0) {
							if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
								List<String> permissions = new ArrayList<>();
								// The camera path requests both storage and camera. The gallery
								// path below requests storage only.
								permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
								permissions.add("android.permission.CAMERA");
								// The request is kept in a field so onRequestPermissionsResult can
								// hand the result back to this same object. Each choice replaces
								// the previous request.
								requestPermission=new RequestPermission(getActivity(),ManageReportDetailsFragment.this,permissions,CAMERA_REQUEST_PERMISSION);
								requestPermission.requestPermission();
							}else {
								takePictureFromCamera();
							}
						} else { // Which selection is 1, choose from gallery
							if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
								List<String> permissions=new ArrayList<>();
								permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
								requestPermission=new RequestPermission(getActivity(),ManageReportDetailsFragment.this,permissions,GALLERY_REQUEST_PERMISSION);
								requestPermission.requestPermission();
							}else {
								choosePictureFromGallery();
							}
						}
					}
				}
		);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Choose picture from Gallery
	private void choosePictureFromGallery() {
		// The chosen image's uri goes through onImageSelected, so the camera and gallery paths end
		// in the same document dialog.
		ImageFilePath.choosePicture(getActivity(),
				new ImageFilePath.OnImageChosen() {
					public void onImageChosen(String uri) {
						// Show the chosen image in a document dialog
						onImageSelected(uri);
					}
				});
	}

	/** Choose picture from Camera **/
	private void takePictureFromCamera() {
		ImageFilePath.takePicture(getActivity(),
				new ImageFilePath.OnImageChosen() {
					public void onImageChosen(String uri) {
						// Show the taken image in a document dialog
						onImageSelected(uri);
					}
				});
	}

	/**
	 * A null uri, such as when no image is returned, is ignored, so no dialog opens.
	 */
	public void onImageSelected(String uri) {
		if (uri != null) {
			DocumentDialogFragment dialog = DocumentDialogFragment
					.newInstance(jobId, uri);
			((MainFragmentActivity) getActivity()).showDialog(dialog);
		}
	}

	/**
	 * Resumes the action that triggered the request, matched by request code. Codes not listed are
	 * ignored.
	 */
	@Override
	public void onPermissionGrantedClick(int requestCode) {
		switch (requestCode){
			case CAMERA_REQUEST_PERMISSION:
				takePictureFromCamera();
				break;

			case GALLERY_REQUEST_PERMISSION:
				choosePictureFromGallery();
				break;
		}
	}

	/**
	 * Shows a toast specific to the denied action; nothing is retried.
	 */
	@Override
	public void onPermissionDeniedClick(int requestCode) {
		switch (requestCode){
			case CAMERA_REQUEST_PERMISSION:
				Utility.toast(getActivity(),getResources().getString(R.string.permission_denied_camera));
				break;

			case GALLERY_REQUEST_PERMISSION:
				Utility.toast(getActivity(),getResources().getString(R.string.permission_denied_gallery));
				break;
		}
	}

	/**
	 * Null until the first permission request on Android M and above. While it is null, permission
	 * results reaching this fragment are only passed to super.
	 */
	private RequestPermission requestPermission;
	/**
	 * Forwards the system's permission result to the pending RequestPermission, which in turn
	 * calls the granted or denied callback above.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestPermission!=null){
			requestPermission.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	/**
	 * Must be called before the view is created, since onViewCreated reads the value once.
	 */
	public void setJobRefNo(String jobRefNo) {
		this.jobRefNo = jobRefNo;
	}
}
