/*
 * Edits one service-performed entry (a start date and time, an end time and a description), then
 * saves it either into the invoice screen's in-memory list or into the database. The caller sets
 * the entry, job id and invoice id with the setters; setData then fills the views and the two
 * Calendar fields from the entry's "yyyy-MM-dd'T'HH:mm:ss" strings. The start date comes from a
 * date picker, and the start and end clock times come from two spinners of quarter-hour slots.
 * Each of these paths sets startChanged or endChanged and redraws the shown text. Save runs
 * checkValue, then updateToDatabase, raises the accounting screen's isChanged flag and goes back,
 * while isChanged compares the views with what was loaded.
 */
package com.app.scc.fragmanageaccount;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.dialog.DatePickerFragment;
import com.app.scc.interfaces.DateChooserInterface;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsServicePerformed;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ManageServicePerformedDetailsFragment extends Fragment implements View.OnClickListener, DatabaseTables
{

	/**
	 * Selected start instant; null until the loaded entry, the date picker or the start spinner
	 * sets it, and checkValue refuses to save while it is null.
	 */
	private Calendar							calendarStart	= null;
	/**
	 * Selected end instant; the end spinner creates it as a copy of calendarStart, and the date
	 * picker or the loaded entry may create it instead.
	 */
	private Calendar							calendarEnd		= null;
	private EditText							edtDesc;
	private CustomSpinner						spinnerEnd;
	private CustomSpinner						spinnerDummy;
	private TextView							txtStartTime, txtEndTime;
	private ClsServicePerformed					clsServicePerformed;
	/**
	 * The 96 "HH:mm" slots shared by both spinners; key and value hold the same text, which the
	 * spinner listeners split back into hour and minute.
	 */
	private ArrayList<ClsKeyValue>				listTime	= new ArrayList<>();
	private boolean								radioChanged		= false;
	private String								status				= null;
	/**
	 * Written as-is into the ContentValues on the database path of updateToDatabase, so they
	 * should be set through the setters before saving.
	 */
	private String								invoiceId, jobId;
	/**
	 * True when setData found no entry and created a blank one; isChanged then treats any
	 * non-empty field as an edit instead of comparing with loaded values.
	 */
	private boolean								isNewServicePerformed	= false;
	/**
	 * Texts shown for the loaded entry, start as "dd MMM yyyy HH:mm" and end as "HH:mm"; isChanged
	 * compares the views against them.
	 */
	private String								dateStart, dateEnd;
	/**
	 * checkValue needs both flags, so a Calendar created only as a side effect (such as
	 * calendarEnd in the date listener) does not count as an entered time.
	 */
	private boolean								startChanged, endChanged;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Time slots of the day in 15 minute steps, "HH:mm"
		listTime.clear();
		// Four slots per hour with a leading zero below 10, e.g. i = 9, j = 2 gives "09:30" and i
		// = 14, j = 3 gives "14:45".
		for (int i = 0; i < 24; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				if (j == 0)
				{
					listTime.add(new ClsKeyValue((i < 10 ? "0" + i : i) + ":00", (i < 10 ? "0" + i : i) + ":00"));
				}
				else if (j == 1)
				{
					listTime.add(new ClsKeyValue((i < 10 ? "0" + i : i) + ":15", (i < 10 ? "0" + i : i) + ":15"));
				}
				else if (j == 2)
				{
					listTime.add(new ClsKeyValue((i < 10 ? "0" + i : i) + ":30", (i < 10 ? "0" + i : i) + ":30"));
				}
				else if (j == 3)
				{
					listTime.add(new ClsKeyValue((i < 10 ? "0" + i : i) + ":45", (i < 10 ? "0" + i : i) + ":45"));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_manage_service_perf_details, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
		((TextView) view.findViewById(R.id.txtIcon)).setOnClickListener(this);
		txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
		edtDesc = (EditText) view.findViewById(R.id.edtDesc);
		Button btnSave = (Button) view.findViewById(R.id.btnSave);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		// Start time picker, opened from the icon
		spinnerDummy = (CustomSpinner) view.findViewById(R.id.spinnerDummy);
		// Changes only the clock fields of calendarStart and keeps its date, so a time picked
		// before any date falls on today.
		spinnerDummy.setOnItemSelected(new OnItemSelected()
		{

			@Override
			public void onItemSelected(Object object)
			{

				if (calendarStart == null)
				{
					calendarStart = Calendar.getInstance();
				}
				String time = ((ClsKeyValue) object).getValue().toString();
				// Slot values are "HH:mm", so "07:45" sets hour 7 and minute 45.
				String[] timeParts = time.split(":");
				calendarStart.set(Calendar.HOUR_OF_DAY, Utility.getInt(timeParts[0]));
				calendarStart.set(Calendar.MINUTE, Utility.getInt(timeParts[1]));
				calendarStart.set(Calendar.SECOND, 0);
				startChanged = true;
				setStartDate();
			}
		});
		spinnerDummy.setData(listTime);
		spinnerDummy.setLimitSmallSize(true);
		spinnerDummy.setDefaultSelection();

		spinnerEnd = (CustomSpinner) view.findViewById(R.id.spinnerEnd);
		spinnerEnd.setOnItemSelected(new OnItemSelected()
		{

			@Override
			public void onItemSelected(Object object)
			{

				// An end picked before any end date falls on the start's day.
				if (calendarEnd == null)
				{
					// clone gives an independent copy, so later end changes never move the start.
					calendarEnd = calendarStart != null ? (Calendar) calendarStart.clone() : Calendar.getInstance();
				}
				endChanged = true;
				String time = ((ClsKeyValue) object).getValue().toString();
				String[] timeParts = time.split(":");
				calendarEnd.set(Calendar.HOUR_OF_DAY, Utility.getInt(timeParts[0]));
				calendarEnd.set(Calendar.MINUTE, Utility.getInt(timeParts[1]));
				calendarEnd.set(Calendar.SECOND, 0);
				setEndDate();
			}
		});
		spinnerEnd.setData(listTime);
		spinnerEnd.setLimitSmallSize(true);
		spinnerEnd.setDefaultSelection();
		txtStartTime.setOnClickListener(this);
		txtEndTime.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setData();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Service Performed");
		((MainFragmentActivity) getActivity()).setNavMenu(false);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnCancel:
			((MainFragmentActivity) getActivity()).goBack();
			break;
		case R.id.btnSave:
			onClickBtnSave();
			break;
		case R.id.txtStartTime:
			// The picked day is written to both calendars while their clock fields are kept.
			DatePickerFragment datePickerFragment = new DatePickerFragment();
			datePickerFragment.setDateChooserInterface(new DateChooserInterface()
			{

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int setId, boolean minDateSet)
				{

				}

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int setId)
				{
					startChanged = true;

					if (calendarStart == null)
					{
						// A fresh start defaults to midnight, so a date picked first shows 00:00
						// until a time slot is chosen.
						calendarStart = Calendar.getInstance();
						calendarStart.set(Calendar.HOUR_OF_DAY, 0);
						calendarStart.set(Calendar.MINUTE, 0);
						calendarStart.set(Calendar.SECOND, 0);
					}

					if (calendarEnd == null)
					{
						// Created here only to carry the day; endChanged stays false, so an end
						// time still has to be picked before saving.
						calendarEnd = Calendar.getInstance();
					}

					// The end time is on the same day as the start time
					calendarStart.set(Calendar.YEAR, year);
					calendarStart.set(Calendar.MONTH, monthOfYear);
					calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					calendarEnd.set(Calendar.YEAR, year);
					calendarEnd.set(Calendar.MONTH, monthOfYear);
					calendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					// Only the start text is redrawn; the end text shows just "HH:mm", so the day
					// change does not show there.
					setStartDate();
				}
			});
			((MainFragmentActivity) getActivity()).showDialog(datePickerFragment);
			break;
		case R.id.txtEndTime:
			spinnerEnd.showPopup();
			break;
		case R.id.txtIcon:
			spinnerDummy.showPopup();
			break;
		}
	}

	public void onClickBtnSave()
	{
		// checkValue shows its own toast, so returning here leaves the screen open with the
		// entered values.
		if (!checkValue())
		{
			return;
		}
		updateToDatabase();
		// Static flag shared with ManageAccountingDetailsFragment, raised only after a save that
		// passed checkValue.
		ManageAccountingDetailsFragment.isChanged = true;
		((MainFragmentActivity) getActivity()).goBack();

	}

	private void setData()
	{
		// No entry passed in means a new service: a blank model marked new is created and the
		// views stay empty.
		if (clsServicePerformed == null)
		{
			clsServicePerformed = new ClsServicePerformed();
			clsServicePerformed.setNew(true);
			isNewServicePerformed = true;
		}
		else
		{
			edtDesc.setText(Utility.filter(clsServicePerformed.getDesc()));
			// The same converted text is kept in dateStart so isChanged can compare the view with
			// it later.
			String convertedDate = Utility.convertDateToFormat(clsServicePerformed.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false);
			dateStart = convertedDate;

			txtStartTime.setText(Utility.filter(convertedDate));

			long startTimeLong = Utility.convertDateToMillis(clsServicePerformed.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss");
			long endTimeLong = Utility.convertDateToMillis(clsServicePerformed.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss");
			// A zero result is treated as no usable time: the calendar and its flag stay
			// untouched, so checkValue asks for that time again.
			if (startTimeLong != 0l)
			{
				if (calendarStart == null)
				{
					calendarStart = Calendar.getInstance();
				}
				calendarStart.setTimeInMillis(startTimeLong);
				startChanged = true;
			}
			if (endTimeLong != 0l)
			{
				if (calendarEnd == null)
				{
					calendarEnd = Calendar.getInstance();
				}
				calendarEnd.setTimeInMillis(endTimeLong);
				endChanged = true;
			}

			// Only the clock part of the end is shown, since the end is kept on the start's day.
			dateEnd = Utility.convertDateToFormat(clsServicePerformed.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", false);
			txtEndTime.setText(Utility.filter(dateEnd));
		}
	}

	private void updateToDatabase()
	{
		String desc = edtDesc.getText().toString().trim();
		// Both calendars are non-null here because onClickBtnSave calls this only after checkValue
		// passed.
		String startTime = Utility.convertMillisToDate(calendarStart.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
		String endTime = Utility.convertMillisToDate(calendarEnd.getTimeInMillis(), "yyyy-MM-dd'T'HH:mm:ss");
		String serviceId = Utility.filter(clsServicePerformed.getServicePerformedId());
		if (ManageAccountingDetailsFragment.isNewInvoice)
		{
			// Invoice not saved yet: keep the service in the invoice screen's list
			if (serviceId.length() == 0)
			{
				ManageAccountingDetailsFragment frag = (ManageAccountingDetailsFragment) ((MainFragmentActivity) getActivity())
						.getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
				// Only an entry without an id is added, so editing one that is already in the list
				// does not add it twice.
				if (frag != null)
					frag.listServicePerformeds.add(clsServicePerformed);
			}
			clsServicePerformed.setDesc(desc);
			clsServicePerformed.setEndTime(endTime);
			clsServicePerformed.setStartTime(startTime);
			// On this path a new id is drawn on every save, even when the entry already had one.
			serviceId = generateId() + "";
			clsServicePerformed.setServicePerformedId(serviceId);
			clsServicePerformed.setNew(true);
		}
		else
		{
			// Invoice already stored: the row is written through QueryDatabase with the job and
			// invoice ids, marked unsynced and stamped with the current sync time.
			ContentValues contentValues = new ContentValues();
			contentValues.put("StartTime", startTime);
			contentValues.put("EndTime", endTime);
			contentValues.put("Description", desc);
			contentValues.put("InvoiceId", invoiceId);
			contentValues.put("JobId", jobId);

			// An empty id means a new row; IsNew is set only then, so an edit keeps its stored id.
			if (serviceId.length() == 0)
			{
				serviceId = generateId() + "";
				contentValues.put("IsNew", true);
			}
			contentValues.put("ServicePerformedId", serviceId);
			contentValues.put("is_sync", false);
			String currentSyncDate = Utility.getCurrentSyncDateTime();
			contentValues.put("sync_date", currentSyncDate);
			contentValues.put("sync_date_millis", Utility.getCurrentSyncMillis(currentSyncDate));
			QueryDatabase.getInstance().updateServicePerformedDataToJobAppointment(contentValues);
		}
		MainFragmentActivity.toast(getActivity(), "Service saved successfully");
	}

	private boolean checkValue()
	{
		if (calendarStart == null || !startChanged)
		{
			MainFragmentActivity.toast(getActivity(), "Please enter start time");
			return false;
		}
		if (calendarEnd == null || !endChanged)
		{
			MainFragmentActivity.toast(getActivity(), "Please enter end time");
			return false;
		}
		// Compared at whole-minute precision, so an end equal to the start passes, while a start
		// of 10:15 with an end of 10:00 on the same day is rejected.
		if (TimeUnit.MILLISECONDS.toMinutes(calendarStart.getTimeInMillis()) > TimeUnit.MILLISECONDS
				.toMinutes(calendarEnd.getTimeInMillis()))
		{
			MainFragmentActivity.toast(getActivity(), "Please enter valid end time");
			return false;
		}
		if (edtDesc.getText().toString().trim().length() == 0)
		{
			MainFragmentActivity.toast(getActivity(), "Please enter description");
			return false;
		}
		return true;
	}

	private void setStartDate()
	{
		// Builds the "yyyy-MM-dd'T'HH:mm:ss" text by hand; MONTH is zero-based, hence the +1, so
		// month 2 with day 5 yields "-03-05".
		String selectedDate = calendarStart.get(Calendar.YEAR) + "-"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.MONTH) + 1) + "-"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.DAY_OF_MONTH)) + "T"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.MINUTE)) + ":"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.SECOND));
		String convertedDate = Utility.convertDateToFormat(selectedDate, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false);
		txtStartTime.setText(Utility.filter(convertedDate));
	}

	private void setEndDate()
	{
		String selectedDate = calendarEnd.get(Calendar.YEAR) + "-"
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.MONTH) + 1) + "-"
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.DAY_OF_MONTH)) + "T"
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.MINUTE)) + ":"
				+ Utility.convertTwoDigit(calendarEnd.get(Calendar.SECOND));
		// Same text as in setStartDate, but only "HH:mm" is shown.
		String convertedDate = Utility.convertDateToFormat(selectedDate, "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", false);
		txtEndTime.setText(Utility.filter(convertedDate));
	}

	public ClsServicePerformed getClsServicePerformed()
	{
		return clsServicePerformed;
	}

	public void setClsServicePerformed(ClsServicePerformed clsServicePerformed)
	{
		this.clsServicePerformed = clsServicePerformed;
	}

	// Random id that is not yet used in the service performed table
	private int generateId()
	{
		Random random = new Random();
		// nextInt(Integer.MAX_VALUE - 1) yields 0 to Integer.MAX_VALUE - 2; on a clash with an
		// existing table id the method recurses and draws again.
		int rand = Utility.getInt(random.nextInt(Integer.MAX_VALUE - 1) + "");
		boolean check = QueryDatabase.getInstance().checkIdExists("JobServicePerformed", "ServicePerformedId", rand + "");
		if (check)
		{
			return generateId();
		}
		return rand;
	}

	public String getJobId()
	{
		return jobId;
	}

	public void setJobId(String jobId)
	{
		this.jobId = jobId;
	}

	public String getInvoiceId()
	{
		return invoiceId;
	}

	public void setInvoiceId(String invoiceId)
	{
		this.invoiceId = invoiceId;
	}

	public boolean isChanged()
	{
		// For a new entry any non-empty field counts as a change; the null checks cover a call
		// made before onViewCreated found the views.
		if (isNewServicePerformed)
		{
			if (txtStartTime != null && Utility.isNotEmpty(txtStartTime.getText().toString().trim()))
			{
				return true;
			}
			if (txtEndTime != null && Utility.isNotEmpty(txtEndTime.getText().toString().trim()))
			{
				return true;
			}
			if (edtDesc != null && Utility.isNotEmpty(edtDesc.getText().toString().trim()))
			{
				return true;
			}

		}
		else
		{
			// For a loaded entry each field is compared with the text that setData put there.
			if (txtStartTime != null && !txtStartTime.getText().toString().trim().equals(Utility.filter(dateStart)))
			{
				return true;
			}

			// When no end time was stored, the text is compared with an empty one.
			if (txtEndTime != null && !txtEndTime.getText().toString().trim()
					.equals(Utility.filter(dateEnd)))
			{
				return true;
			}
			if (edtDesc != null && !edtDesc.getText().toString().trim().equals(Utility.filter(clsServicePerformed.getDesc())))
			{
				return true;
			}

		}
		return false;
	}

}
