/*
 * Dialog that shows one service-performed entry's description, start and end over a transparent
 * window, with a header strip tinted by the stored theme color. The entry is handed in through
 * setClsServicePerformed before the dialog is shown. onActivityCreated then fills the views,
 * enables them and applies the theme, in that order, and Cancel dismisses the dialog.
 * openStartDate keeps a start Calendar from a date picker, and setStartDate redraws it as a date
 * only.
 */
package com.app.scc.fragmanageaccount;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.dialog.DatePickerFragment;
import com.app.scc.interfaces.DateChooserInterface;
import com.app.scc.model.ClsServicePerformed;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import java.util.Calendar;

public class ManageServicePerformedDialogFragment extends DialogFragment implements View.OnClickListener
{

	private static final String	TAG	= "ManageServicePerformedDialogFragment";
	private Button				btnCancel, btnSave;
	private ImageView			img;
	private RelativeLayout		relStrip;
	private TextView			txtStartTime, txtEndTime;
	private EditText			edtDesc;
	private Calendar			calendarStart;
	private ClsServicePerformed	clsServicePerformed;

	/**
	 * The arguments bundle is empty; the entry reaches the dialog through its setter, not through
	 * arguments.
	 */
	public static ManageServicePerformedDialogFragment newInstance()
	{
		ManageServicePerformedDialogFragment fragment = new ManageServicePerformedDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getArguments();
		// setStyle is called in onCreate so the AppThemeDialog style applies before the dialog
		// window is built.
		setStyle(STYLE_NORMAL, R.style.AppThemeDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_manage_service_performed, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		txtStartTime = (TextView) view.findViewById(R.id.txtStartTime);
		txtEndTime = (TextView) view.findViewById(R.id.txtEndTime);
		edtDesc = (EditText) view.findViewById(R.id.edtDesc);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		relStrip = (RelativeLayout) view.findViewById(R.id.relStrip);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// "#00000000" is fully transparent ARGB, so only the layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		// setData returns early when no entry was set, leaving the fields empty, but the views are
		// still enabled and themed.
		setData();
		setEnable(true);
		setTheme();

	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnCancel:
			dismiss();
			break;
		case R.id.btnSave:
			break;
		}
	}

	private void setData()
	{
		if (clsServicePerformed == null)
		{
			return;
		}
		edtDesc.setText(clsServicePerformed.getDesc());
		// Start is shown with date and time, end as "HH:mm" only, since the end shares the start's
		// day.
		String startTime = Utility.convertDateToFormat(clsServicePerformed.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy HH:mm", false);
		String endTime = Utility.convertDateToFormat(clsServicePerformed.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss", "HH:mm", false);
		txtStartTime.setText(startTime);
		txtEndTime.setText(endTime);
	}

	private void setEnable(boolean enable)
	{
		edtDesc.setEnabled(enable);
		txtStartTime.setEnabled(enable);
		txtEndTime.setEnabled(enable);
		// Focusability is changed only for the description, the one editable text field.
		edtDesc.setFocusable(enable);
	}

	private void setTheme()
	{
		String color = PreferenceData.getThemeColor();
		// Color.parseColor throws IllegalArgumentException for text it cannot read, so the stored
		// theme color must be a form like "#RRGGBB".
		relStrip.setBackgroundColor(Color.parseColor(color));
	}

	public ClsServicePerformed getClsServicePerformed()
	{
		return clsServicePerformed;
	}

	public void setClsServicePerformed(ClsServicePerformed clsServicePerformed)
	{
		this.clsServicePerformed = clsServicePerformed;
	}

	private void openStartDate()
	{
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
				// A first pick creates the start at midnight of the chosen day; later picks keep
				// the existing clock fields.
				if (calendarStart == null)
				{
					calendarStart = Calendar.getInstance();
					calendarStart.set(Calendar.HOUR_OF_DAY, 0);
					calendarStart.set(Calendar.MINUTE, 0);
					calendarStart.set(Calendar.SECOND, 0);
				}
				calendarStart.set(Calendar.YEAR, year);
				calendarStart.set(Calendar.MONTH, monthOfYear);
				calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				setStartDate();
			}
		});

		((MainFragmentActivity) getActivity()).showDialog(datePickerFragment);
	}

	private void setStartDate()
	{
		String selectedDate = calendarStart.get(Calendar.YEAR) + "-"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.MONTH) + 1) + "-"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.DAY_OF_MONTH)) + "T"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.MINUTE)) + ":"
				+ Utility.convertTwoDigit(calendarStart.get(Calendar.SECOND));
		// The shown text keeps only "dd MMM yyyy", dropping the time.
		String convertedDate = Utility.convertDateToFormat(selectedDate, "yyyy-MM-dd'T'HH:mm:ss", "dd MMM yyyy", false);
		txtStartTime.setText(Utility.filter(convertedDate));
	}
}
