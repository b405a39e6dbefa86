/*
 * Shows and edits the header details of one accounting invoice: type, technician, company name,
 * address and zip. Static flags on ManageAccountingDetailsFragment steer it: isNewInvoice picks
 * where the invoice is loaded from and where a save goes, and isEnabled decides whether fields and
 * the top bar are usable. Android calls onCreate first, which builds the spinner lists;
 * onViewCreated binds the views and feeds the lists in; onActivityCreated then applies enablement
 * and fills the fields. A save writes a new invoice into the parent fragment's clsAccDetails
 * object, or updates an existing invoice in the database by invoiceId, which the caller sets
 * beforehand.
 */
package com.app.scc.fragmanageaccount;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.enums.MyEnum;
import com.app.scc.interfaces.OnItemSelected;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.network.ClsKeyValue;
import com.app.scc.ui.CustomSpinner;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class ManageAccDetailsViewFragment extends Fragment implements View.OnClickListener, DatabaseTables
{

	private static final String		TAG						= ManageAccDetailsViewFragment.class.getSimpleName();

	/* Views */
	private ImageView				imgCancel, imgSave;
	private LinearLayout			relTop;
	private CustomSpinner			spinnerType, spinnerTechnician;
	private EditText				edtInvoiceNo, edtCompanyName, edtCompanyAddress, edtCityState, edtZip, edtPhone;
	private TextView				txtInvoiceNo;

	/**
	 * Invoice being edited, null until setData loads it. For a new invoice it is the very object
	 * referenced by the parent fragment's clsAccDetails, so setters on it also change what the
	 * parent holds.
	 */
	private ClsMngAccInvoiceDetails	clsInvoice;

	/* Customer informations */
	private ArrayList<ClsKeyValue>	listType				= new ArrayList<ClsKeyValue>();
	private ArrayList<ClsKeyValue>	listTechnician			= new ArrayList<ClsKeyValue>();
	/**
	 * Database key of an existing invoice; only read when isNewInvoice is false, both for loading
	 * in setData and for the update on save.
	 */
	private String					invoiceId;
	private String					jobId;

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		listType.clear();
		// A new invoice may not pick the types keyed "1" and "3"; an existing invoice gets the
		// full list so its stored type can still be displayed, since the spinner is view-only
		// then.
		if (ManageAccountingDetailsFragment.isNewInvoice)
		{
			for (ClsKeyValue clsKeyValue : MyEnum.getInvoiceTypeList())
			{
				if (!clsKeyValue.getKey().equalsIgnoreCase("1")
						&& !clsKeyValue.getKey().equalsIgnoreCase("3"))
					listType.add(clsKeyValue);
			}

		} else
			listType.addAll(MyEnum.getInvoiceTypeList());

		// The "Select" entry with key "0" is added after filtering so it always sits at position
		// 0.
		listType.add(0, new ClsKeyValue("0", "Select"));

		/* Technician list */
		listTechnician = QueryDatabase.getInstance().getCustomerTechnicianList();
		// Same placeholder for technicians; validate rejects position 0, so a real technician must
		// be chosen before saving.
		listTechnician.add(0, new ClsKeyValue("0", "Select"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_mng_acc_details_view, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		relTop = (LinearLayout) v.findViewById(R.id.relTop);
		// The top bar is hidden when editing is disabled.
		if (!ManageAccountingDetailsFragment.isEnabled)
			relTop.setVisibility(View.GONE);

		edtInvoiceNo = (EditText) v.findViewById(R.id.edtInvoiceNo);

		spinnerType = (CustomSpinner) v.findViewById(R.id.spinnerType);
		if (!ManageAccountingDetailsFragment.isNewInvoice)
			spinnerType.setViewOnly();

		// A type choice is written straight into clsInvoice, so it never needs copying on save;
		// before clsInvoice is loaded the choice is dropped.
		spinnerType.setOnItemSelected(new OnItemSelected()
		{
			@Override
			public void onItemSelected(Object item)
			{
				if (clsInvoice != null)
					clsInvoice.setType(((ClsKeyValue) item).getKey());
			}
		});

		spinnerType.setData(listType);
		// On first creation clsInvoice is still null here because setData runs later in
		// onActivityCreated; this only matters when the view is rebuilt with an invoice already
		// loaded.
		if (clsInvoice != null)
			spinnerType.setSelectedKey(clsInvoice.getType());
		spinnerType.setDefaultSelection();

		/* Technician List */
		spinnerTechnician = (CustomSpinner) v.findViewById(R.id.spinnerTechnician);
		// The technician is not stored on selection; it is read from the spinner at save time and
		// in isChanged.
		spinnerTechnician.setOnItemSelected(new OnItemSelected()
		{
			@Override
			public void onItemSelected(Object item)
			{
			}
		});

		spinnerTechnician.setData(listTechnician);
		spinnerTechnician.setDefaultSelection();

		imgSave = (ImageView) v.findViewById(R.id.imgSave);
		imgCancel = (ImageView) v.findViewById(R.id.imgCancel);

		imgSave.setOnClickListener(this);
		imgCancel.setOnClickListener(this);

		edtCompanyName = (EditText) v.findViewById(R.id.edtCompanyName);
		edtCompanyAddress = (EditText) v.findViewById(R.id.edtCompanyAddress);
		edtCityState = (EditText) v.findViewById(R.id.edtCityState);
		edtZip = (EditText) v.findViewById(R.id.edtZip);
		edtPhone = (EditText) v.findViewById(R.id.edtPhone);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// set enabled
		setEnabled(ManageAccountingDetailsFragment.isEnabled);

		// set data
		setData();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		((MainFragmentActivity) getActivity()).setHeaderTitle("Manage Accounting");
		((MainFragmentActivity) getActivity()).setNavMenu(false);
	}

	/**
	 * For a new invoice the parent fragment is looked up by its class-name tag and its
	 * clsAccDetails is used; otherwise the row for invoiceId is read from the database. If either
	 * yields null, the fields are left as they are.
	 */
	private void setData()
	{
		// if new invoice then get details from ManageAccountingDetailsFragment
		// else get from database
		if (ManageAccountingDetailsFragment.isNewInvoice)
		{
			Fragment f = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
			if (f != null)
				clsInvoice = ((ManageAccountingDetailsFragment) f).clsAccDetails;
		} else
			clsInvoice = QueryDatabase.getInstance().getInvoiceDataFromJobInvoice(invoiceId);

		if (clsInvoice == null)
			return;

		// Invoice No
		edtInvoiceNo.setText(Utility.filter(clsInvoice.getInvoiceNo()));

		// Type
		spinnerType.setSelectedKey(clsInvoice.getType());
		spinnerType.setSelection();

		// Technician Id
		spinnerTechnician.setSelectedKey(clsInvoice.getTechnicianId());
		spinnerTechnician.setSelection();

		// Company Name
		edtCompanyName.setText(Utility.filter(clsInvoice.getCompanyName()));

		// Company Address
		edtCompanyAddress.setText(Utility.filter(clsInvoice.getCompanyAddress()));

		// Company Zip
		edtZip.setText(Utility.filter(clsInvoice.getCompanyZip()));

	}

	/**
	 * The invoice number is never editable and the type is editable only for a new invoice,
	 * regardless of the argument; every other field follows enabled.
	 */
	private void setEnabled(boolean enabled)
	{
		// Invoice No
		edtInvoiceNo.setEnabled(false);

		// Type
		spinnerType.setEnabled(ManageAccountingDetailsFragment.isNewInvoice);

		// Technician Id
		spinnerTechnician.setEnabled(enabled);

		// Company Name
		edtCompanyName.setEnabled(enabled);

		// Company Address
		edtCompanyAddress.setEnabled(enabled);

		// City State
		edtCityState.setEnabled(enabled);

		// Zip
		edtZip.setEnabled(enabled);

		// Phone
		edtPhone.setEnabled(enabled);

	}

	public String getInvoiceId()
	{
		return invoiceId;
	}

	public void setInvoiceId(String invoiceId)
	{
		this.invoiceId = invoiceId;
	}

	public String getJobId()
	{
		return jobId;
	}

	public void setJobId(String jobId)
	{
		this.jobId = jobId;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imgCancel:
				((MainFragmentActivity) getActivity()).goBack();
				break;

			case R.id.imgSave:
				onClickImgSave();
				break;
		}
	}

	/** Create new invoice and save/update invoice */
	public void onClickImgSave()
	{
		// Nothing is written unless technician, company name, address and zip all pass validate.
		if (!validate())
			return;

		Utility.log(TAG, "Save clicked");

		// New invoice: values go into the shared clsInvoice object and are handed back to the
		// parent; the database is not touched here.
		if (ManageAccountingDetailsFragment.isNewInvoice)
		{
			clsInvoice.setTechnicianId(spinnerTechnician.getSelectedKey());
			clsInvoice.setCompanyName(edtCompanyName.getText().toString().trim());
			clsInvoice.setCompanyAddress(edtCompanyAddress.getText().toString().trim());
			clsInvoice.setCompanyZip(edtZip.getText().toString().trim());

			// store cls object in ManageAccountingDetailsFragment
			Fragment f = ((MainFragmentActivity) getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());

			if (f != null)
			{
				((ManageAccountingDetailsFragment) f).clsAccDetails = clsInvoice;
			}
		} else
		{

			// update data to database
			Utility.log("============updateOnClickImgSave============");

			// Existing invoice: only these four columns are updated for the row keyed by
			// invoiceId; the type is not included because it cannot be changed for an existing
			// invoice.
			ContentValues values = new ContentValues();
			values.put("TechnicianId", spinnerTechnician.getSelectedKey());
			values.put("CompanyName", edtCompanyName.getText().toString().trim());
			values.put("ComapnyAddress", edtCompanyAddress.getText().toString().trim());
			values.put("CompanyZip", edtZip.getText().toString().trim());

			QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, values);
		}

		// The parent's static isChanged flag is raised in both branches before the toast and going
		// back.
		ManageAccountingDetailsFragment.isChanged = true;
		if (ManageAccountingDetailsFragment.isNewInvoice)
			MainFragmentActivity.toast(getActivity(), "Invoice saved successfully");
		else
			MainFragmentActivity.toast(getActivity(), "Invoice updated successfully");

		((MainFragmentActivity) getActivity()).goBack();
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast is shown. Text is
	 * trimmed first, so a company name of three spaces counts as empty.
	 */
	private boolean validate()
	{

		if (spinnerTechnician.getSelectedPos() == 0)
		{
			MainFragmentActivity.toast(getActivity(), "Please select technician");
			return false;
		}
		if (getText(edtCompanyName).length() == 0)
		{
			MainFragmentActivity.toast(getActivity(), "Please enter company name");
			return false;
		}
		if (getText(edtCompanyAddress).length() == 0)
		{
			MainFragmentActivity.toast(getActivity(), "Please enter company address");
			return false;
		}
		if (getText(edtZip).length() == 0)
		{
			MainFragmentActivity.toast(getActivity(), "Please enter company zip");
			return false;
		}

		return true;
	}

	private String getText(EditText edt)
	{
		return edt.getText().toString().trim();
	}

	/** Check whether any field is changed or not */
	public boolean isChanged()
	{
		// Returns false when no invoice is loaded, and the null checks let it run before the views
		// exist. The type is not compared because its listener already copies every choice into
		// clsInvoice, so a type change alone never reports true.
		if (clsInvoice != null)
		{
			// Compared by key, so re-selecting the original technician counts as unchanged.
			if (spinnerTechnician != null && !spinnerTechnician.getSelectedKey().equals(clsInvoice.getTechnicianId()))
				return true;
			if (edtCompanyName != null && !edtCompanyName.getText().toString().trim().equals(Utility.filter(clsInvoice.getCompanyName())))
				return true;
			if (edtCompanyAddress != null && !edtCompanyAddress.getText().toString().trim().equals(Utility.filter(clsInvoice.getCompanyAddress())))
				return true;
			if (edtZip != null && !edtZip.getText().toString().trim().equals(Utility.filter(clsInvoice.getCompanyZip())))
				return true;

		}
		return false;
	}

}
