/*
 * Shows the details of one job appointment and is the hub from which the job's other screens are
 * opened. The appointment and two display flags come from setters or from the arguments Bundle,
 * which onCreate reads back. onViewCreated wires the rows and tabs to this click listener, fills
 * the count badges and shows or hides the arrows. onActivityCreated then fills the job site,
 * bill-to, equipment and other-details texts from QueryDatabase. onClick turns the tapped row into
 * a new fragment or dialog fed with the appointment's ids. clsAppointment must be set before the
 * view is created, because the count and detail lookups read it without a null check.
 */
package com.app.scc.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.fragmanagereport.ManageReportDetailsFragment;
import com.app.scc.model.ClsAppointment;
import com.app.scc.model.ClsBillingToOwner;
import com.app.scc.model.ClsCustomer;
import com.app.scc.model.ClsEquipment;
import com.app.scc.model.ClsOtherDetails;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.ui.CustomTypefaceSpan;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

/**
 * Fragment responsible for manage job details
 */
public class ManageJobDetailFragment extends Fragment implements View.OnClickListener {

	/**
	 * Clickable rows and bottom tabs; each one is found in onViewCreated and sends its clicks to
	 * onClick, which tells them apart by view id.
	 */
	private RelativeLayout relJobSite, relBillTo, relEquipment, relTabCreateAppt, relTabInvoice, relTabReport,
			relSchApp, relOtherDetails, relParts, relHistoryLogs, relJobPartsOrder, relJobParts, relDocument;

	/**
	 * Appointment whose job, customer and appointment ids drive every database lookup and every
	 * screen opened from here.
	 */
	private ClsAppointment clsAppointment;
	private TextView txtJobRefNo;
	/**
	 * When true, onViewCreated hides the report tab and the divider line beside it.
	 */
	private boolean isFromSearchCall = false;

	// When set, the details are only displayed: bottom tabs and arrows are hidden and clicks are ignored
	private boolean isFromTempDisplay = false;

	/**
	 * The flag is also put in the arguments so a re-created fragment keeps it; it must be set
	 * before onViewCreated, which reads it to hide the bottom bar and arrows.
	 */
	public void setFromTempDisplay(boolean isFromTempDisplay) {
		this.isFromTempDisplay = isFromTempDisplay;
		arguments().putBoolean("isFromTempDisplay", isFromTempDisplay);
	}

	public ManageJobDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read only when the field is still null: a fragment set up through the
		// setters keeps its in-memory appointment, while one re-created by the system starts with
		// a null field and restores all three values from the Bundle. A missing boolean key reads
		// as false.
		if (clsAppointment == null && getArguments() != null) {
			clsAppointment = (ClsAppointment) getArguments().getSerializable("clsAppointment");
			isFromSearchCall = getArguments().getBoolean("isFromSearchCall");
			isFromTempDisplay = getArguments().getBoolean("isFromTempDisplay");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment.
		return inflater.inflate(R.layout.fragment_manage_job_details, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout linBottom = (LinearLayout) view.findViewById(R.id.linBottom);
		// The bottom tab bar takes the theme colour from preferences; Color.parseColor needs a
		// colour string such as "#RRGGBB" and throws IllegalArgumentException on anything it
		// cannot parse.
		linBottom.setBackgroundColor(Color.parseColor(PreferenceData.getThemeColor()));

		if(isFromTempDisplay) {
			linBottom.setVisibility(View.GONE);
		}

		relJobSite = (RelativeLayout) view.findViewById(R.id.relJobSite);
		txtJobRefNo = (TextView) view.findViewById(R.id.txtJobRefNo);
		relBillTo = (RelativeLayout) view.findViewById(R.id.relBillTo);
		relEquipment = (RelativeLayout) view.findViewById(R.id.relEquipment);
		relSchApp = (RelativeLayout) view.findViewById(R.id.relSchApp);
		relParts = (RelativeLayout) view.findViewById(R.id.relParts);
		relOtherDetails = (RelativeLayout) view.findViewById(R.id.relOtherDetails);
		relHistoryLogs = (RelativeLayout) view.findViewById(R.id.relHistoryLogs);
		relJobPartsOrder = (RelativeLayout) view.findViewById(R.id.relJobPartsOrder);

		relJobParts = (RelativeLayout) view.findViewById(R.id.relJobParts);
		relDocument = (RelativeLayout) view.findViewById(R.id.relDocument);
		// The previous-history and add-on rows are kept only as locals, because nothing after
		// setup needs to reach them again.
		RelativeLayout relPreviousHistory = (RelativeLayout) view.findViewById(R.id.relPreviousHistory);
		relPreviousHistory.setOnClickListener(this);
		RelativeLayout relAddOn = (RelativeLayout) view.findViewById(R.id.relAddOn);
		relAddOn.setOnClickListener(this);

		relTabCreateAppt = (RelativeLayout)view.findViewById(R.id.relTabCreateAppt);
		relTabInvoice = (RelativeLayout)view.findViewById(R.id.relTabInvoice);
		relTabReport = (RelativeLayout)view.findViewById(R.id.relTabReport);
		relTabCreateAppt.setOnClickListener(this);
		relTabInvoice.setOnClickListener(this);
		relTabReport.setOnClickListener(this);

		// From a search, only the report tab and its divider are hidden. The tab's listener is
		// still attached, but a view that is GONE cannot be tapped.
		if (isFromSearchCall) {
			View viewLine = view.findViewById(R.id.viewLine);
			relTabReport.setVisibility(View.GONE);
			viewLine.setVisibility(View.GONE);
		}

		relDocument.setOnClickListener(this);
		relJobSite.setOnClickListener(this);
		relBillTo.setOnClickListener(this);
		relEquipment.setOnClickListener(this);
		relSchApp.setOnClickListener(this);
		relParts.setOnClickListener(this);
		relOtherDetails.setOnClickListener(this);
		relHistoryLogs.setOnClickListener(this);
		relJobPartsOrder.setOnClickListener(this);
		relJobParts.setOnClickListener(this);

		TextView txtCountDocument = (TextView) view.findViewById(R.id.txtDocumentCount);
		TextView txtCountJobPartOrder = (TextView) view.findViewById(R.id.txtJobPartOrderCount);
		TextView txtCountParts = (TextView) view.findViewById(R.id.txtJobPartCount);

		// Must run after the three count views are found; it reads clsAppointment, so the
		// appointment has to be set by now.
		setCount(txtCountDocument, txtCountJobPartOrder, txtCountParts);

		// Every row's arrow follows the temp-display flag, so the read-only view shows no arrows
		// that would suggest a tap does something.
		setArrowVisibility(view, R.id.imgArrowCreateAddOn);
		setArrowVisibility(view, R.id.imgArrowPreviousHistory);
		setArrowVisibility(view, R.id.imgArrowCallHistory);
		setArrowVisibility(view, R.id.imgArrowDocument);
		setArrowVisibility(view, R.id.imgArrowJobPart);
		setArrowVisibility(view, R.id.imgArrowJobPartOrder);
		setArrowVisibility(view, R.id.imgArrowScheduleAppointment);
		setArrowVisibility(view, R.id.imgArrowOtherDetails);
		setArrowVisibility(view, R.id.imgArrowEqp);
		setArrowVisibility(view, R.id.imgArrowBillTo);
		setArrowVisibility(view, R.id.imgArrowJobSite);


	}

	/**
	 * Uses INVISIBLE rather than GONE, so the arrow keeps its space and the row text does not
	 * shift between the two modes.
	 */
	private void setArrowVisibility(View view, int id) {
		View imgArrow = view.findViewById(id);
		imgArrow.setVisibility(isFromTempDisplay ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Each count is wrapped in parentheses; for example, three documents for the job show "(3)".
	 * With an empty job id no query runs and the views keep the text from the layout.
	 */
	private void setCount(TextView txtCountDocument, TextView txtCountJobPartOrder, TextView txtCountParts) {
		if (Utility.isNotEmpty(clsAppointment.getJobId())) {
			txtCountDocument.setText("(" + QueryDatabase.getInstance().getDocumentDataCount(clsAppointment.getJobId()) + ")");
			txtCountJobPartOrder.setText("(" + QueryDatabase.getInstance().getJobPartsOrderDataCount(clsAppointment.getJobId()) + ")");
			txtCountParts.setText("(" + QueryDatabase.getInstance().getJobPartsDataCount(clsAppointment.getJobId()) + ")");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The reference number is only set for a non-null appointment, but the lookups below call
		// clsAppointment directly, so they still rely on it being present.
		if (clsAppointment != null) {
			txtJobRefNo.setText(clsAppointment.getJobRefNo());
		}

		// Holds the customer's name first and is then reused for the bill-to owner's name.
		String name;
		// Find JobTenant / JopSiteAddress
		ClsCustomer clsCustomer = QueryDatabase.getInstance()
				.getCustomerDetailsFromCustomerId(clsAppointment.getCustId());
		if (clsCustomer != null) {
			// The full name is first and last name joined by one space, e.g. "Ann" and "Lee" give
			// "Ann Lee". The label gets a trailing " - " only when the name counts as non-empty,
			// so the label and the value read as one line.
			name = clsCustomer.getFirstName() + " " + clsCustomer.getLastName();
			((TextView)getView().findViewById(R.id.txtJobSite)).setText(Utility.isNotEmpty(name) ? "Job Site / Tenant - " : "Job Site / Tenant");
			((TextView)getView().findViewById(R.id.txtJobSiteValue)).setText(name + "");
		}

		// Find BillToOwner
		ClsBillingToOwner clsBillingToOwner = QueryDatabase.getInstance()
				.getBillToOwnerDetailsFromJobId(clsAppointment.getJobId());
		if (clsBillingToOwner != null) {
			name = clsBillingToOwner.getFirstName() + " " + clsBillingToOwner.getLastName();

			((TextView)getView().findViewById(R.id.txtBillTo)).setText(Utility.isNotEmpty(name) ? "Bill To / Owner - " : "Bill To / Owner");
			((TextView)getView().findViewById(R.id.txtBillToValue)).setText(Utility.isNotEmpty(name) ? name : "");
			// With notes present, the billing-note prefix and the notes are shown as one styled
			// text; without notes, only the plain billing-note string is shown.
			if (Utility.isNotEmpty(clsBillingToOwner.getBillingNotes())) {
				String tempNotes = getString(R.string.billing_note_)
						+ clsBillingToOwner.getBillingNotes();

				// Both typefaces are loaded from the app's assets each time this runs, by the file
				// names given here.
				Typeface proxiBold = Typeface.createFromAsset(getActivity().getAssets(), "ProximaNova_Bold.otf");
				Typeface proxiRegular = Typeface.createFromAsset(getActivity().getAssets(), "ProximaNova_Regular.otf");

				Spannable spannable = new SpannableStringBuilder(tempNotes);
				// The prefix range gets the bold face and the rest gets the regular face. For
				// example, a 14-character prefix followed by "Gate code" (9 characters) makes 0–14
				// bold and 14–23 regular. EXCLUSIVE_INCLUSIVE makes text typed at the end of a
				// range take that range's face.
				spannable.setSpan(new CustomTypefaceSpan("", proxiBold), 0, getString(R.string.billing_note_).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				spannable.setSpan(new CustomTypefaceSpan("", proxiRegular), getString(R.string.billing_note_).length(), tempNotes.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				((TextView)getView().findViewById(R.id.txtBillingNotes)).setText(spannable);
			}
			else {
				((TextView)getView().findViewById(R.id.txtBillingNotes)).setText(getString(R.string.billing_note));
			}
		}

		// Find Equipment
		String eqpBrandType = getEqpBrandTypeValue();

		((TextView)getView().findViewById(R.id.txtEqp)).setText(Utility.isNotEmpty(eqpBrandType) ? "Equipment - " : "Equipment");
		((TextView)getView().findViewById(R.id.txtEqpValue)).setText(eqpBrandType + "");

		// Find OtherDetails
		ClsOtherDetails clsOtherDetails = QueryDatabase.getInstance().getOtherDetails(
				clsAppointment.getJobId());
		// Each field below picks one of two label strings depending on whether its value is
		// non-empty, then shows the value itself. Adding "" turns a null value into the text
		// "null" rather than failing. The sticky-notes marker is shown only when the job's history
		// logs hold a sticky note.
		if (clsOtherDetails != null) {
			((TextView)getView().findViewById(R.id.txtCustomerComplaint)).setText(getString(Utility.isNotEmpty(clsOtherDetails.getCustomerComplaint()) ? R.string.cust_complaint_ : R.string.cust_complaint));
			((TextView)getView().findViewById(R.id.txtCustomerComplaintValue)).setText(clsOtherDetails.getCustomerComplaint()+"");
			((TextView)getView().findViewById(R.id.txtServiceRate)).setText(getString(Utility.isNotEmpty(clsOtherDetails.getServiceRate()) ? R.string.service_rate_ : R.string.service_rate));
			((TextView)getView().findViewById(R.id.txtServiceRateValue)).setText(clsOtherDetails.getServiceRate()+"");
			((TextView)getView().findViewById(R.id.txtLimit)).setText(getString(Utility.isNotEmpty(clsOtherDetails.getDispatchLimit()) ? R.string.limit_dollar_ : R.string.limit_dollar));
			((TextView)getView().findViewById(R.id.txtLimitValue)).setText(clsOtherDetails.getDispatchLimit()+"");

			((TextView)getView().findViewById(R.id.txtCustNotes)).setText(getString(Utility.isNotEmpty(clsOtherDetails.getCustomerNote()) ? R.string.cust_note_ : R.string.cust_note));
			((TextView)getView().findViewById(R.id.txtCustNotesValue)).setText(clsOtherDetails.getCustomerNote()+"");
			((TextView)getView().findViewById(R.id.txtAuthHash)).setText(getString(Utility.isNotEmpty(clsOtherDetails.getAuthNo()) ? R.string.auth_hash_ : R.string.auth_hash));
			((TextView)getView().findViewById(R.id.txtAuthHashValue)).setText(clsOtherDetails.getAuthNo()+"");
			((TextView)getView().findViewById(R.id.txtAuthDollar)).setText(getString(Utility.isNotEmpty(clsOtherDetails.getAuthAmount()) ? R.string.auth_dollar_ : R.string.auth_dollar));
			((TextView)getView().findViewById(R.id.txtAuthDollarValue)).setText(clsOtherDetails.getAuthAmount()+"");

			((TextView)getView().findViewById(R.id.txtStickeyNotes)).setVisibility(QueryDatabase.getInstance().isContainsStickyNotesFromHistoryLogData(clsAppointment.getJobId())
					? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Loads every equipment record stored for the appointment's job id.
	 */
	private ArrayList<ClsEquipment> getEqpDataFromDatabase() {
		return QueryDatabase.getInstance().getEquipmentData(clsAppointment.getJobId());
	}

	/**
	 * Joins each record as "brand applianceType", separated by ", ". For example, two records
	 * (BrandA, Washer) and (BrandB, Dryer) give "BrandA Washer, BrandB Dryer". A null or empty
	 * list gives "", and the Equipment label then has no trailing " - ".
	 */
	private String getEqpBrandTypeValue() {
		ArrayList<ClsEquipment> listEqpData = getEqpDataFromDatabase();
		String brandApplType = "";

		if (listEqpData != null && listEqpData.size() > 0) {

			for (ClsEquipment clsEquipment : listEqpData) {
				// The accumulated string is tested instead of an index, so the separator is added
				// before every entry except the first one that starts the string.
				if (Utility.isNotEmpty(brandApplType)) {
					brandApplType = brandApplType + ", " + clsEquipment.getBrand() + " " + clsEquipment.getApplianceType();
				} else {
					brandApplType = brandApplType + clsEquipment.getBrand() + " " + clsEquipment.getApplianceType();
				}
			}
		}

		return brandApplType;
	}

	/*
	 * set header title
	 */
	@Override
	public void onResume() {
		// Runs each time the fragment comes back to the front, for example after returning from a
		// detail screen, so the shared header is set again. The host activity has to be a
		// MainFragmentActivity, or these casts fail.
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Job Detail");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	@Override
	public void onClick(View v) {
		// In temp display every listener is still attached, so this early return is what makes the
		// whole screen read-only.
		if(isFromTempDisplay) {
			return;
		}
		// Each case builds the target fragment, passes it ids from the current appointment and
		// hands it to the activity's switchFragment, tagged with the target's simple class name.
		switch (v.getId()) {
		case R.id.relJobSite:
			JobSiteTenantFragment jobSiteTenantFragment = new JobSiteTenantFragment();
			jobSiteTenantFragment.setCustId(clsAppointment.getCustId());
			jobSiteTenantFragment.setClsAppointment(clsAppointment);
			((MainFragmentActivity) getActivity()).switchFragment(jobSiteTenantFragment,
					JobSiteTenantFragment.class.getSimpleName(), true);
			break;
		case R.id.relBillTo:
			BillToOwnerFragment billToOwnerFragment = new BillToOwnerFragment();
			billToOwnerFragment.setJobId(clsAppointment.getJobId());
			((MainFragmentActivity) getActivity()).switchFragment(billToOwnerFragment,
					BillToOwnerFragment.class.getSimpleName(), true);
			break;
		case R.id.relEquipment:
			EquipmentFragment equipmentFragment = new EquipmentFragment();
			equipmentFragment.setJobId(clsAppointment.getJobId());
			((MainFragmentActivity) getActivity()).switchFragment(equipmentFragment,
					EquipmentFragment.class.getSimpleName(), true);
			break;
		case R.id.relSchApp:
			ScheduleAppointmentFragment scheduleAppointmentFragment = new ScheduleAppointmentFragment();
			scheduleAppointmentFragment.setAppointmentId(clsAppointment.getAppointmentId());
			scheduleAppointmentFragment.setJobId(clsAppointment.getJobId());
			((MainFragmentActivity) getActivity()).switchFragment(scheduleAppointmentFragment,
					ScheduleAppointmentFragment.class.getSimpleName(), true);
			break;
		case R.id.relOtherDetails:
			OtherDetailsFragment otherDetailsFragment = new OtherDetailsFragment();
			otherDetailsFragment.setJobId(clsAppointment.getJobId());
			((MainFragmentActivity) getActivity()).switchFragment(otherDetailsFragment,
					OtherDetailsFragment.class.getSimpleName(), true);
			break;
		// Unlike the other targets, the new-appointment screen gets its job id through an
		// arguments Bundle under the key "jobId" rather than through a setter.
		case R.id.relTabCreateAppt:
			NewAppointmentFragment newAppointmentFragment = new NewAppointmentFragment();
			Bundle crtApptBundle = new Bundle();
			crtApptBundle.putString("jobId", clsAppointment.getJobId());
			newAppointmentFragment.setArguments(crtApptBundle);
			((MainFragmentActivity) getActivity()).switchFragment(newAppointmentFragment,
					NewAppointmentFragment.class.getSimpleName(), true);
			break;
		// The invoice tab goes straight to invoice management with the job and customer ids.
		case R.id.relTabInvoice:
			callManageInvoice(clsAppointment.getJobId(), clsAppointment.getCustId());
			break;
		case R.id.relTabReport:
			callManageReport(clsAppointment.getJobId(), clsAppointment.getCustId(),
					clsAppointment.getAppointmentId());
			break;

		case R.id.relHistoryLogs:
			callHistoryLogs(clsAppointment.getJobId());
			break;
		case R.id.relPreviousHistory:
			callPreviousHistory(clsAppointment.getJobId());
			break;
		// The add-on screen opens as a dialog through the activity's showDialog instead of
		// replacing this screen.
		case R.id.relAddOn:
			CreateAddOnDialogFragment createAddOnDialogFragment = CreateAddOnDialogFragment
					.newInstance(clsAppointment.getJobId(), clsAppointment.getAppointmentId(),
							clsAppointment.getCustId());
			((MainFragmentActivity) getActivity()).showDialog(createAddOnDialogFragment);
			break;
		case R.id.relJobParts:
			JobPartFragment jobPartFragment = new JobPartFragment();
			jobPartFragment.setJobId(clsAppointment.getJobId());
			((MainFragmentActivity) getActivity()).switchFragment(jobPartFragment,
					JobPartFragment.class.getSimpleName(), true);
			break;

		case R.id.relJobPartsOrder:
			JobPartsOrderFragment jobPartsOrderFragment = new JobPartsOrderFragment();
			jobPartsOrderFragment.setJobId(clsAppointment.getJobId());
			((MainFragmentActivity) getActivity()).switchFragment(jobPartsOrderFragment,
					JobPartsOrderFragment.class.getSimpleName(), true);
			break;

		case R.id.relDocument:
			DocumentFragment documentFragment = new DocumentFragment();
			documentFragment.setJobId(clsAppointment.getJobId());
			((MainFragmentActivity) getActivity()).switchFragment(documentFragment,
					DocumentFragment.class.getSimpleName(), true);
			break;

		}
	}



	/**
	 * Offers two choices in a list dialog: index 0 opens invoice management and any other index
	 * opens receive payment, both with the job and customer ids.
	 */
	private void openChoiceDialog() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		String[] choices = new String[]{"Manage Invoice", "Receive Payment"};
		dialog.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					callManageInvoice(clsAppointment.getJobId(), clsAppointment.getCustId());
				} else {
					callReceivePayment(clsAppointment.getJobId(), clsAppointment.getCustId());
				}
			}
		});
		dialog.create().show();
	}

	/**
	 * Opens invoice management for the given job and customer.
	 */
	private void callManageInvoice(String jobId, String custId) {
		ManageInvoiceFragment manageInvoiceFragment = new ManageInvoiceFragment();
		manageInvoiceFragment.setJobId(jobId);
		manageInvoiceFragment.setCustId(custId);
		((MainFragmentActivity) getActivity()).switchFragment(manageInvoiceFragment,
				ManageInvoiceFragment.class.getSimpleName(), true);
	}

	/**
	 * Opens the receive-payment screen for the given job and customer.
	 */
	private void callReceivePayment(String jobId, String custId) {
		ManageReceivePaymentFragment manageReceivePaymentFragment = new ManageReceivePaymentFragment();
		manageReceivePaymentFragment.setJobId(jobId);
		manageReceivePaymentFragment.setCustId(custId);
		((MainFragmentActivity) getActivity()).switchFragment(manageReceivePaymentFragment,
				ManageReceivePaymentFragment.class.getSimpleName(), true);
	}

	/**
	 * Besides the passed ids, the report screen is also given the reference number, read directly
	 * from clsAppointment.
	 */
	private void callManageReport(String jobId, String custId, String appointmentId) {
		ManageReportDetailsFragment manageReportDetailsFragment = new ManageReportDetailsFragment();
		manageReportDetailsFragment.setJobId(jobId);
		manageReportDetailsFragment.setAppointmentId(appointmentId);
		manageReportDetailsFragment.setCustId(custId);
		manageReportDetailsFragment.setJobRefNo(clsAppointment.getJobRefNo());
		((MainFragmentActivity) getActivity()).switchFragment(manageReportDetailsFragment,
				ManageReportDetailsFragment.class.getSimpleName(), true);
	}

	/**
	 * Opens the history logs for the given job id.
	 */
	private void callHistoryLogs(String jobId) {
		HistoryLogsFragment historyLogsFragment = new HistoryLogsFragment();
		historyLogsFragment.setJobId(jobId);
		((MainFragmentActivity) getActivity()).switchFragment(historyLogsFragment,
				HistoryLogsFragment.class.getSimpleName(), true);
	}

	/**
	 * Opens the previous history for the given job id.
	 */
	private void callPreviousHistory(String jobId) {
		PreviousHistoryFragment previousHistoryFragment = new PreviousHistoryFragment();
		previousHistoryFragment.setJobId(jobId);
		((MainFragmentActivity) getActivity()).switchFragment(previousHistoryFragment,
				PreviousHistoryFragment.class.getSimpleName(), true);
	}

	public ClsAppointment getClsAppointment() {
		return clsAppointment;
	}

	/**
	 * Call this before the fragment's view is created. The appointment is also kept in the
	 * arguments Bundle, from which a re-created fragment reads it back.
	 */
	public void setClsAppointment(ClsAppointment clsAppointment) {
		this.clsAppointment = clsAppointment;
		arguments().putSerializable("clsAppointment", clsAppointment);
	}

	public boolean isFromSearchCall() {
		return isFromSearchCall;
	}

	/**
	 * Also stored in the arguments, so a re-created fragment still hides the report tab; it must
	 * be set before onViewCreated reads it.
	 */
	public void setFromSearchCall(boolean isFromSearchCall) {
		this.isFromSearchCall = isFromSearchCall;
		arguments().putBoolean("isFromSearchCall", isFromSearchCall);
	}

	/** The arguments Bundle, made on first use; the setters keep their values in it. */
	private Bundle arguments() {
		// The support library refuses setArguments once a fragment is active, so the first setter
		// call must come before the fragment is added.
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		return getArguments();
	}

}
