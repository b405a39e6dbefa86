/*
 * A fragment for editing one job appointment's report: description, start and end time, outcome
 * status, next job count and the list of parts used. After the activity is created, setData loads
 * the stored report row and parts list through QueryDatabase and fills the views. The time
 * spinners, date picker and arrow buttons then update two shared calendars and the counter label.
 * Save runs checkValue and then updateToDatabase, which writes the appointment and the job,
 * broadcasts a notice and goes back. Part rows write their changes at once, apart from Save, and
 * isChanged lets the host see whether the shown values differ from the loaded ones.
 */
package com.app.scc.fragmanagereport;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.QueryDatabase;
import com.app.scc.dialog.DatePickerFragment;
import com.app.scc.interfaces.DateChooserInterface;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsJobPartsOrder;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.ButtonHighLighter;
import com.app.scc.utility.ProgressDialogUtility;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ReportFragment extends Fragment implements View.OnClickListener {

	/**
	 * Upper bound of the next-job counter; the up arrow stops and dims at 99, and the down arrow
	 * does the same at MIN_JOB_COUNT of 0.
	 */
	private static final int MAX_JOB_COUNT = 99;
	/**
	 * Hold-location value that marks a part as used; it is compared case-insensitively, and a part
	 * holding it shows its checkbox checked and is always drawn white.
	 */
	private static final String HOLD_LOCATION_INST_ID = "Instld"; 
	private static final int  MIN_JOB_COUNT = 0;
	private String appointmentId;
	private TextView txtNextJobCount;
	private ImageView imgUp,imgDown;
	private String jobId;
	private CustomSpinner spinnerDummy;
	/**
	 * Start text ("dd MMM yyyy HH:mm") and end text ("HH:mm") as first loaded; isChanged compares
	 * the current labels against these.
	 */
	private String dateStart, dateEnd;
	private LinearLayout linearJobPartOrder;
	private TextView txtLabelPartUsed;
	/**
	 * Part rows on screen; setData replaces the list, the row listeners change its items in place,
	 * and checkValue reads it.
	 */
	private ArrayList<ClsJobPartsOrder> jobPartsOrders=new ArrayList<ClsJobPartsOrder>();

	/**
	 * Null until a time or date is picked or a stored time is loaded; checkValue refuses to save
	 * while either is null.
	 */
	private Calendar calendarStart=null;
	private Calendar calendarEnd=null;

	private ArrayList<ClsKeyValue> listTime=new ArrayList<ClsKeyValue>();

	private RadioButton radioComplete, radioInComplete; 

	private RadioButton radioNeedAuth, radioNoShowAppointment;

	private EditText edtDesc;
	private TextView txtStartTime;
	private TextView txtEndTime;
	/**
	 * Cached report row, read as 0 description, 1 start, 2 end, 3 status and 4 next job count;
	 * because it outlives the view, setData queries only once per fragment instance.
	 */
	private String[] reportArray;
	private CustomSpinner spinnerEnd;

	/**
	 * Set when the user picks a time or a stored one loads; a save needs both to be true.
	 */
	private boolean startChanged;
	private boolean endChanged;
	/**
	 * Set only by a click on radioInComplete, and it decides whether updateToDatabase writes "10"
	 * or keeps the loaded status.
	 */
	private boolean radioChanged = false;
	/**
	 * Raw status from reportArray[3]; isChanged assumes setData has already set it.
	 */
	private String status = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Builds 96 quarter-hour entries whose key and value are the same. For example, i=9, j=2
		// gives "09:30" and i=14, j=0 gives "14:00", since only hours below 10 get a leading zero.
		// Clearing first keeps the count at 96 if onCreate runs again.
		listTime.clear();
		for (int i = 0; i < 24; i++) {
			for (int j = 0; j < 4; j++) {
				if (j == 0) {
					String time=(  i < 10 ? ("0" + i)  :  i) + ":00";
					listTime.add(new ClsKeyValue( time,  time));
				} else if (j == 1) {
					String time=(  i < 10 ? ("0" + i)  :  i) + ":15";
					listTime.add(new ClsKeyValue( time,  time));
				} else if (j == 2) {
					String time=(  i < 10 ? ("0" + i)  :  i) + ":30";
					listTime.add(new ClsKeyValue( time,  time));
				} else if (j == 3) {
					String time=(  i < 10 ? ("0" + i)  :  i) + ":45";
					listTime.add(new ClsKeyValue( time,  time));
				}
			}
		}		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_report, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		txtStartTime=(TextView) view.findViewById(R.id.txtStartTime);

		txtStartTime.setOnClickListener(this);

		view.findViewById(R.id.txtIcon).setOnClickListener(this);

		linearJobPartOrder = (LinearLayout) view.findViewById(R.id.linearJobPartOrder);
		txtLabelPartUsed = (TextView) view.findViewById(R.id.txtLabelPartUsed);

		txtEndTime=(TextView) view.findViewById(R.id.txtEndTime);

		radioComplete = (RadioButton) view.findViewById(R.id.radioComplete);
		radioInComplete = (RadioButton) view.findViewById(R.id.radioInComplete);

		radioNeedAuth = (RadioButton) view.findViewById(R.id.radioNeedAuth);
		radioNoShowAppointment = (RadioButton) view.findViewById(R.id.radioNoShowAppointment);

		edtDesc=(EditText) view.findViewById(R.id.edtDesc);


		Button btnSave=(Button) view.findViewById(R.id.btnSave);
		Button btnCancel=(Button) view.findViewById(R.id.btnCancel);



		imgUp=(ImageView) view.findViewById(R.id.imgUp);
		imgUp.setOnTouchListener(new ButtonHighLighter(imgUp));
		imgUp.setOnClickListener(this);

		imgDown=(ImageView) view.findViewById(R.id.imgDown);
		imgDown.setOnTouchListener(new ButtonHighLighter(imgDown));
		imgDown.setOnClickListener(this);

		txtNextJobCount=(TextView) view.findViewById(R.id.txtNextJobCount);


		spinnerDummy = (CustomSpinner) view.findViewById(R.id.spinnerDummy);

		spinnerDummy.setOnItemSelected(new OnItemSelected() {

			@Override
			public void onItemSelected(Object item) {
				// A new calendar holds the current date, so a time picked before any date keeps
				// today's date. Only the hour and minute come from the item, and seconds are
				// zeroed so saved times end in :00; for example, "07:45" gives 07:45:00.
				if(calendarStart==null)
					calendarStart=Calendar.getInstance();
				ClsKeyValue clsKeyValue=(ClsKeyValue) item;
				String strTime=clsKeyValue.getValue().toString();
				String[] timeParts=strTime.split(":");

				calendarStart.set(Calendar.HOUR_OF_DAY ,Utility.getInt(timeParts[0]));
				calendarStart.set(Calendar.MINUTE ,Utility.getInt(timeParts[1]));
				calendarStart.set(Calendar.SECOND ,0);

				startChanged=true;

				setStartDate();

			}
		});

		spinnerDummy.setData(listTime );
		spinnerDummy.setLimitSmallSize(true);
		spinnerDummy.setDefaultSelection();

		spinnerEnd = (CustomSpinner) view.findViewById(R.id.spinnerEnd);

		spinnerEnd.setOnItemSelected(new OnItemSelected() {

			@Override
			public void onItemSelected(Object item) {

				// The end time is set on its own, but its date comes from calendarEnd, which the
				// date picker lines up with the start date.
				if(calendarEnd==null)
					calendarEnd=Calendar.getInstance();

				endChanged=true;

				ClsKeyValue clsKeyValue=(ClsKeyValue) item;
				String strTime=clsKeyValue.getValue().toString();
				String[] timeParts=strTime.split(":");

				calendarEnd.set(Calendar.HOUR_OF_DAY ,Utility.getInt(timeParts[0]));
				calendarEnd.set(Calendar.MINUTE ,Utility.getInt(timeParts[1]));
				calendarEnd.set(Calendar.SECOND ,0);

				setEndDate();
			}
		});

		spinnerEnd.setData(listTime );
		spinnerEnd.setLimitSmallSize(true);
		spinnerEnd.setDefaultSelection();

		txtEndTime.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		radioInComplete.setOnClickListener(this);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setData();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Report");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtIcon:
			spinnerDummy.showPopup();
			break;
		case R.id.txtStartTime:
		{
			DatePickerFragment fragment=new DatePickerFragment();
			fragment.setDateChooserInterface(new DateChooserInterface() {

				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth, int id, boolean fromDatePicker) {

				}

				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth, int id) {

					startChanged=true;

					// A start calendar created here begins at midnight, so picking only a date
					// shows 00:00 until a time is chosen.
					if(calendarStart==null)
					{
						calendarStart=Calendar.getInstance();
						calendarStart.set(Calendar.HOUR_OF_DAY ,0);
						calendarStart.set(Calendar.MINUTE ,0);
						calendarStart.set(Calendar.SECOND ,0);
					}

					if(calendarEnd==null)
					{
						calendarEnd=Calendar.getInstance();
					}
					// The same date goes into both calendars, so the end time, which has only a
					// time picker, falls on the start's day. Only the start label is refreshed,
					// because the end label shows just HH:mm.
					calendarStart.set(Calendar.YEAR, year);
					calendarStart.set(Calendar.MONTH, monthOfYear);
					calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					calendarEnd.set(Calendar.YEAR, year);
					calendarEnd.set(Calendar.MONTH, monthOfYear);
					calendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					setStartDate();

				}
			});

			((MainFragmentActivity) getActivity()).showDialog(fragment);
			break;
		}

		case R.id.txtEndTime:
			spinnerEnd.showPopup();
			break;

		case R.id.imgUp:

			setNextJobCount(true);

			break;

		case R.id.imgDown:

			setNextJobCount(false);

			break;


		case R.id.btnSave:

			onClickBtnSave();

			break;

		case R.id.btnCancel:

			((MainFragmentActivity) getActivity()).goBack();

			break;
		case R.id.radioInComplete:

			// Marks an explicit choice of incomplete; clicking another radio does not reset it.
			radioChanged = true;
			break;

		default:
			break;
		}

	}

	private void setNextJobCount(boolean isIncrease) {

		if (txtNextJobCount == null) return;

		// An empty label leaves the count alone. Otherwise the count is clamped: at 99 up stays
		// 99, and at 0 down stays 0.
		if(Utility.isNotEmpty(txtNextJobCount.getText())){
			int nextJobCount=Integer.parseInt(txtNextJobCount.getText().toString().trim());

			if(isIncrease)
			{
				if(nextJobCount<MAX_JOB_COUNT)
					nextJobCount=nextJobCount+1;
			}
			else
			{
				if (nextJobCount > MIN_JOB_COUNT)
					nextJobCount = nextJobCount - 1;

			}
			setTextAndIMageEnability(nextJobCount);
		}
	}

	/**
	 * Writes the count and dims to 20% opacity whichever arrow sits at its bound. For example, a
	 * count of 0 gives the down arrow .2 and the up arrow 1.
	 */
	private void setTextAndIMageEnability(int nextJobCount) {

		txtNextJobCount.setText(nextJobCount+"");			
		imgUp.setAlpha( ( (nextJobCount<MAX_JOB_COUNT) )  ? 1f : .20f);
		imgDown.setAlpha( ( (nextJobCount>MIN_JOB_COUNT) ) ? 1f : .20f);
	}

	public void onClickBtnSave()
	{		
		// checkValue shows its own toast or dialog, and on failure the fragment stays open with
		// the edits kept.
		if(!checkValue()){
			return;
		}

		updateToDatabase();
		((MainFragmentActivity) getActivity()).goBack();
	}

	private void setData() {	

		if (reportArray == null)
			reportArray=QueryDatabase.getInstance().getReportFromJobAppointment(appointmentId);		  


		edtDesc.setText(Utility.filter(reportArray[0]));


		// Stored times use "yyyy-MM-dd'T'HH:mm:ss"; the start label gets the full date and time.
		dateStart=Utility.convertDateToFormat(reportArray[1], "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false);
		txtStartTime.setText(Utility.filter(dateStart));

		long millsStart = Utility.convertDateToMillis(reportArray[1], "yyyy-MM-dd'T'HH:mm:ss");
		long millsEnd = Utility.convertDateToMillis(reportArray[2], "yyyy-MM-dd'T'HH:mm:ss");

		// A zero millisecond result leaves the calendar and its flag as they were, so checkValue
		// will still ask for that time.
		if (millsStart != 0) {

			if(calendarStart==null)
				calendarStart=Calendar.getInstance();
			calendarStart.setTimeInMillis(millsStart);
			startChanged=true;
		}

		if (millsEnd != 0) {

			if(calendarEnd==null)
				calendarEnd=Calendar.getInstance();
			calendarEnd.setTimeInMillis(millsEnd);
			endChanged=true;
		}

		dateEnd=Utility.convertDateToFormat(reportArray[2], "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", false);

		txtEndTime.setText(  Utility.isNotEmpty(dateEnd) ? dateEnd : Utility.convertMillisToDate(Calendar.getInstance().getTimeInMillis(), "HH:mm") );

		// With no stored end, the end defaults to the current time with seconds zeroed and counts
		// as set, so only the start has to be chosen.
		if(Utility.isNotEmpty(dateEnd)){
			txtEndTime.setText(Utility.filter(dateEnd));
		}
		else{
			endChanged = true;
			if(calendarEnd==null)
				calendarEnd=Calendar.getInstance();
			calendarEnd.set(Calendar.SECOND, 0);
			setEndDate();
		}


		// Status codes map to radios here in a different way from how they save. For example, a
		// loaded "9" checks complete, but a save writes "8". An empty or unknown code leaves every
		// radio unchecked.
		status=Utility.filter(reportArray[3]);

		if(status.length()==0) {

			radioComplete.setChecked(false);
			radioInComplete.setChecked(false);

			radioNeedAuth.setChecked(false);
			radioNoShowAppointment.setChecked(false);

		} else if(status.equalsIgnoreCase("8") || status.equalsIgnoreCase("9")) {	
			radioComplete.setChecked(true);
		} else if(status.equalsIgnoreCase("10") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase("5") ) {
			radioInComplete.setChecked(true);
		} else if(status.equalsIgnoreCase("6")) {
			radioNeedAuth.setChecked(true);
		} else if(status.equalsIgnoreCase("20")) {
			radioNoShowAppointment.setChecked(true);
		} else {
			radioComplete.setChecked(false);
			radioInComplete.setChecked(false);

			radioNeedAuth.setChecked(false);
			radioNoShowAppointment.setChecked(false);
		}


		try
		{
			// An empty count shows 1, and a non-numeric one also falls back to 1 through the
			// catch.
			String nextJobCount=Utility.filter(reportArray[4]);

			Utility.log("TAG", "Next Job Count : "+reportArray[4]);

			setTextAndIMageEnability(Utility.isNotEmpty(nextJobCount)?Integer.parseInt(nextJobCount):1);

		}catch(NumberFormatException nfe)
		{
			Utility.log("tag", "NumberFormatException");
			setTextAndIMageEnability(1);

		}


		// The parts list is replaced every time setData runs, and the label is hidden when there
		// are none.
		jobPartsOrders = QueryDatabase.getInstance().getJobPartsOrderData(jobId, 2);

		if (jobPartsOrders.size() > 0) {
			txtLabelPartUsed.setVisibility(View.VISIBLE);
			addViewInLinear(jobPartsOrders);
		} else {
			txtLabelPartUsed.setVisibility(View.GONE);
		}

	}


	public void addViewInLinear(final ArrayList<ClsJobPartsOrder> jobPartsOrders){

		if (linearJobPartOrder == null) return;

		// Rows are rebuilt from scratch on each call, which is why the row listeners call this
		// again to redraw after a change.
		if (linearJobPartOrder.getChildCount() > 0)
			linearJobPartOrder.removeAllViews();

		for(int i=0;i<jobPartsOrders.size();i++){

			View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_job_part_order_report_screen, null, false);		


			LinearLayout linearMain = (LinearLayout) rowView.findViewById(R.id.linearMain);
			TextView txtPartNo=(TextView) rowView.findViewById(R.id.txtPartNo);
			TextView txtQty=(TextView) rowView.findViewById(R.id.txtQty);
			TextView txtDescription=(TextView) rowView.findViewById(R.id.txtDescription);
			final CheckBox checkConfirm=(CheckBox) rowView.findViewById(R.id.checkConfirm);

			final ClsJobPartsOrder jobPartsOrder=jobPartsOrders.get(i);

			// A gray background appears only for a part not at Instld that is flagged gray; used
			// parts are always white.
			if (!jobPartsOrder.getHoldLocation().equalsIgnoreCase(HOLD_LOCATION_INST_ID)) {
				if (jobPartsOrder.isGray()) {
					linearMain.setBackgroundColor(Color.parseColor("#f2f2f2"));
				} else {
					linearMain.setBackgroundColor(Color.WHITE);
				}
			}  else {
				linearMain.setBackgroundColor(Color.WHITE);
			}

			// The row index is kept in the tag so the listeners can look up the current item in
			// the list passed in.
			linearMain.setTag(i);
			linearMain.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					int position = (Integer) v.getTag();
					ClsJobPartsOrder pressedOrder = jobPartsOrders.get(position);

					// On a used part, a long press only clears the in-memory gray flag, with no
					// save or redraw. On any other part it stores IsGray as true and redraws the
					// row grey, which lets checkValue accept that part.
					if (pressedOrder.getHoldLocation().equalsIgnoreCase(HOLD_LOCATION_INST_ID))
						pressedOrder.setGray(false);
					else {
						pressedOrder.setGray(true);
						QueryDatabase.getInstance().updateConfirmPartListCheckBox(pressedOrder.getPartOderQueueId(), true, "IsGray");

						jobPartsOrders.set(position, pressedOrder);
						addViewInLinear(jobPartsOrders);					
					}

					// The press is handled here, so no context menu follows for the (maybe rebuilt) row.
					return true;
				}
			});

			txtPartNo.setText(jobPartsOrder.getPartNo());
			txtQty.setText(jobPartsOrder.getQty());
			txtDescription.setText(jobPartsOrder.getDesc());

			checkConfirm.setChecked(jobPartsOrder.getHoldLocation().equalsIgnoreCase(HOLD_LOCATION_INST_ID));

			checkConfirm.setTag(i);
			checkConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					// The checkbox has already toggled before the dialog opens, so the state read
					// here is the requested new state.
					final int pos = (Integer) v.getTag();

					final boolean isChecked = ((CheckBox)v).isChecked();

					ProgressDialogUtility.showAlertWithClickEvent(getActivity(), R.string.job_part_order, (isChecked==false ? R.string.are_you_sure_to_un_use_this_part : R.string.are_you_sure_to_use_this_part), false, true, new ProgressDialogUtility.OnDialogButtonClick() {

						@Override
						public void onDialogButtonClick(int buttonIndex) {
							// Button index 1 applies the change; any other button puts the
							// checkbox back to its previous state.
							if (buttonIndex == 1) {

								String partOrderId = jobPartsOrders.get(pos).getPartOderQueueId();
								// The database update gets the current and old locations before
								// the in-memory fields change.
								QueryDatabase.getInstance().updateJobPartOrderCheckBox(partOrderId, isChecked, jobPartsOrders.get(pos).getHoldLocation(), jobPartsOrders.get(pos).getOldHoldLocation());

								if (isChecked) {
									// Checking remembers the previous location so that unchecking
									// can restore it, and clears the gray state both in the
									// database and in memory.
									jobPartsOrders.get(pos).setOldHoldLocation(jobPartsOrders.get(pos).getHoldLocation());
									jobPartsOrders.get(pos).setHoldLocation(HOLD_LOCATION_INST_ID);
									QueryDatabase.getInstance().updateConfirmPartListCheckBox(jobPartsOrders.get(pos).getPartOderQueueId(), false, "IsGray");
									jobPartsOrders.get(pos).setGray(false);
								} else {
									jobPartsOrders.get(pos).setHoldLocation(jobPartsOrders.get(pos).getOldHoldLocation());
									jobPartsOrders.get(pos).setOldHoldLocation("");
								}

								addViewInLinear(jobPartsOrders);

								// Listeners are told at once, because part changes are saved
								// without waiting for Save.
								Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
								intent.putExtra("message", "part_order_queue");		
								getActivity().sendBroadcast(intent);
							} else {
								((CheckBox)v).setChecked(!isChecked);
							}
						}
					}, R.string.ok, R.string.cancel);	
				}
			});
			linearJobPartOrder.addView(rowView);

		}
	}

	private void updateToDatabase() {

		String strDesc = edtDesc.getText().toString().trim();
		// Both calendars must be non-null here, which holds because onClickBtnSave runs checkValue
		// first.
		String strStartDate=Utility.convertMillisToDate(calendarStart.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
		String strEndDate=Utility.convertMillisToDate(calendarEnd.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");

		// Appointment and job statuses use different codes: complete gives "3" and "8", incomplete
		// gives "4" and "10" or the loaded code, need auth gives "4" and "6", and no show gives
		// "20" and "1".
		String appointmentStatus="";

		if(radioComplete.isChecked())
		{
			appointmentStatus="3";
		}
		else if(radioInComplete.isChecked() || radioNeedAuth.isChecked()) 
		{
			appointmentStatus="4";
		} else if(radioNoShowAppointment.isChecked()) {
			appointmentStatus="20";
		} else {
			appointmentStatus="";
		}

		QueryDatabase.getInstance().updateJobReportDataToJobAppointment(appointmentId,
				strDesc,
				strStartDate,strEndDate,appointmentStatus);

		String jobStatus = null;

		if(radioComplete.isChecked()) {
			jobStatus = "8";
		} else if (radioInComplete.isChecked()) {
			// For example, a report loaded with "5" and left on incomplete saves "5", while
			// clicking incomplete first saves "10".
			jobStatus = radioChanged ? "10" : status;
		} else if (radioNeedAuth.isChecked()) {
			jobStatus = "6";
		} else if (radioNoShowAppointment.isChecked()) {
			jobStatus = "1";
		} 

		// An empty counter label saves "0".
		String nextJobCount="0";
		if(Utility.isNotEmpty(txtNextJobCount.getText())){
			nextJobCount =  txtNextJobCount.getText().toString().trim();
		}

		QueryDatabase.getInstance().updateJobStatusAndNextJobCountToJob(getJobId(), Utility.filter(jobStatus), nextJobCount);
		MainFragmentActivity.toast(getActivity(), "Report saved successfully");

		//Send broadcast to notify the service
		
		Intent intent = new Intent("com.app.scc.NOTIFY_SERVICE");
		intent.putExtra("message", "appointment_report");		
		getActivity().sendBroadcast(intent);
	}

	private boolean checkValue()
	{


		if(calendarStart==null  || !startChanged  )
		{
			MainFragmentActivity.toast(getActivity(),"Please enter start time");
			return false;
		}

		if(calendarEnd==null  || !endChanged )
		{
			MainFragmentActivity.toast(getActivity(),"Please enter end time");
			return false;
		}

		// Times are compared in whole minutes, so seconds are ignored and equal start and end
		// pass; the end is rejected only when it falls strictly before the start.
		long millisStart = TimeUnit.MILLISECONDS.toMinutes(calendarStart.getTimeInMillis());
		long millisEnd = TimeUnit.MILLISECONDS.toMinutes(calendarEnd.getTimeInMillis());

		if(millisStart > millisEnd)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter valid end time");
			return false;
		}

		if(!radioComplete.isChecked() && !radioInComplete.isChecked() && !radioNeedAuth.isChecked() && !radioNoShowAppointment.isChecked())
		{
			MainFragmentActivity.toast(getActivity(),"Status is required while reporting");
			return false;
		}

		if(edtDesc.getText().toString().trim().length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter description");
			return false;
		}

		// Each part must be either at Instld (checked) or grayed by a long press. The first part
		// that is neither blocks the save with an alert whose buttons only log.
		if(jobPartsOrders.size() > 0) {

			int flag = 0;
			for(ClsJobPartsOrder jobPartsOrder : jobPartsOrders)
			{
				if(!jobPartsOrder.getHoldLocation().equalsIgnoreCase(HOLD_LOCATION_INST_ID) && !jobPartsOrder.isGray())
				{
					flag = 1;
					break;
				}
			} if( flag != 0)
			{
				ProgressDialogUtility.showAlertWithClickEvent(getActivity(), R.string.part_used, R.string.part_order_select_info_msg, true, false, new ProgressDialogUtility.OnDialogButtonClick() {

					@Override
					public void onDialogButtonClick(int buttonIndex) {
						if (buttonIndex == 1) {
							Utility.log("TAG", "Dismiss Dilalog");
						}
					}
				}, R.string.ok, R.string.cancel);
				return false;
			}

		}
		return true;
	}

	private void setStartDate() {

		// Rebuilds the stored text format so the same converter used for loaded values formats the
		// label. Calendar months start at zero, hence the +1: month 0, day 5, hour 9 gives
		// "-01-05T09:".
		String date= calendarStart.get(Calendar.YEAR) + "-"
				+ Utility.convertTwoDigit( calendarStart.get(Calendar.MONTH) + 1 ) + "-"
				+ Utility.convertTwoDigit( calendarStart.get(Calendar.DAY_OF_MONTH) )
				+ "T" 
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.MINUTE)) + ":"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.SECOND));

		String convertedDate=Utility.convertDateToFormat(date, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false);
		convertedDate=Utility.filter(convertedDate);

		txtStartTime.setText(convertedDate);
	}

	private void setEndDate() {


		String date= calendarEnd.get(Calendar.YEAR) + "-"
				+ Utility.convertTwoDigit( calendarEnd.get(Calendar.MONTH) + 1 ) + "-"
				+ Utility.convertTwoDigit( calendarEnd.get(Calendar.DAY_OF_MONTH) )
				+ "T" 
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.MINUTE)) + ":"
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.SECOND));

		// Same build as setStartDate, but the label shows only HH:mm.
		String convertedDate=Utility.convertDateToFormat(date, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", false);
		convertedDate=Utility.filter(convertedDate);

		txtEndTime.setText(convertedDate);
	}

	public void setAppointmentId(String appointmentId) {
		this.appointmentId=appointmentId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public boolean isChanged() {

		// Returns true at the first difference found. The labels are compared with the loaded
		// texts and the description with reportArray[0]. The status checks ask whether the radio
		// setData checked for the loaded code is still checked, or whether any radio was checked
		// when the loaded status was empty.
		if ( txtStartTime != null && ( !txtStartTime.getText().toString().trim().equals(Utility.filter(dateStart)) ) )
		{
			return true;
		}
		else if ( txtEndTime != null && ( !txtEndTime.getText().toString().trim().equals( Utility.isNotEmpty(dateEnd) ? dateEnd : Utility.convertMillisToDate(Calendar.getInstance().getTimeInMillis(), "HH:mm") ) ) )
		{
			return true;
		}
		else if (edtDesc != null && reportArray != null &&  !edtDesc.getText().toString().trim().equals( Utility.filter(reportArray[0]) ) )
		{
			return true;
		}
		else if (status.equalsIgnoreCase("6") && !radioNeedAuth.isChecked())
		{
			return true;
		}
		else if (status.length() == 0 
				&& (radioComplete.isChecked() || radioInComplete.isChecked()
				 || radioNeedAuth.isChecked() || radioNoShowAppointment.isChecked()))
		{
			return true;
		}
		else if(  ((status.equalsIgnoreCase("8") || status.equalsIgnoreCase("9")) &&  !radioComplete.isChecked() ))
		{
			return true;
		}
		else if ((status.equalsIgnoreCase("10") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase("5")) 
				&& !radioInComplete.isChecked()) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
