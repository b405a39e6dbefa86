/*
 * A fragment that shows and edits the billing and location address fields of one job invoice. When
 * the activity is created, it enables or locks all twelve inputs from the parent's static
 * isEnabled flag. It then fills them either from the parent ManageAccountingDetailsFragment's
 * in-memory invoice, when isNewInvoice is set, or from the database by invoiceId. Save sends the
 * trimmed text back along the same branch, sets the parent's static isChanged flag, shows a toast
 * and goes back. isChanged() lets a caller compare the current inputs with the invoice that was
 * loaded.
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

import com.app.scc.MainFragmentActivity;
import com.app.scc.R;
import com.app.scc.database.DatabaseTables;
import com.app.scc.database.QueryDatabase;
import com.app.scc.model.ClsMngAccInvoiceDetails;
import com.app.scc.utility.Utility;

/**
 * Acts as its own click listener, so both the save and cancel icons route through onClick.
 */
public class ManageAccDetailsBillingLocationFragment extends Fragment implements View.OnClickListener,DatabaseTables
{
	private static final String TAG=ManageAccDetailsBillingLocationFragment.class.getSimpleName();
	
	/**
	 * The location address, city/state, zip and phone inputs carry no Location prefix; setData,
	 * saveData and isChanged pair them with the getLocation and setLocation invoice fields.
	 */
	private EditText edtBillingName,edtBillingApartmentNo,edtBillingAddress,
					 edtBillingCityState,edtBillingZip,edtBillingPhone,
					 edtLocationName,edtLocationApartmentNo,edtAddress,edtCityState,edtZip,edtPhone;
	/**
	 * Invoice loaded by setData. For a new invoice this is the same object reference the parent
	 * holds, so the setters in saveData change the parent's data directly. It stays null if no
	 * source supplied an invoice.
	 */
	private ClsMngAccInvoiceDetails clsInvoice;
	private ImageView imgSave,imgCancel;
	
	/**
	 * For an existing invoice, invoiceId must be set through setInvoiceId before
	 * onActivityCreated, because setData queries the database with it. jobId is only stored and
	 * returned by its accessors.
	 */
	private String invoiceId,jobId;
	
	public ManageAccDetailsBillingLocationFragment()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getArguments();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// The inflated layout must contain every id that onViewCreated looks up.
		return inflater.inflate(R.layout.fragment_mng_acc_company, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// The isEnabled flag is static on the parent fragment, so its value at view creation
		// decides whether relTop is laid out at all.
		LinearLayout relTop=(LinearLayout) view.findViewById(R.id.relTop);
		
		if(!ManageAccountingDetailsFragment.isEnabled)
			relTop.setVisibility(View.GONE);
		
		edtCityState=(EditText) view.findViewById(R.id.edtCityState);
		edtZip=(EditText) view.findViewById(R.id.edtZip);
		edtPhone=(EditText) view.findViewById(R.id.edtPhone);
		
		edtBillingName=(EditText) view.findViewById(R.id.edtBillingName);
		edtBillingApartmentNo=(EditText) view.findViewById(R.id.edtBillingApartmentNo);
		edtBillingAddress=(EditText) view.findViewById(R.id.edtBillingAddress);
		edtBillingCityState=(EditText) view.findViewById(R.id.edtBillingCityState);
		edtBillingZip=(EditText) view.findViewById(R.id.edtBillingZip);
		edtBillingPhone=(EditText) view.findViewById(R.id.edtBillingPhone);
		
		edtLocationName=(EditText) view.findViewById(R.id.edtLocationName);
		edtLocationApartmentNo=(EditText) view.findViewById(R.id.edtLocationApartmentNo);
		edtAddress=(EditText) view.findViewById(R.id.edtAddress);
		edtCityState=(EditText) view.findViewById(R.id.edtCityState);
		edtZip=(EditText) view.findViewById(R.id.edtZip);
		
		imgSave=(ImageView) view.findViewById(R.id.imgSave);
		imgCancel=(ImageView) view.findViewById(R.id.imgCancel);
		
		// Both icons share one listener, and onClick tells them apart by view id.
		imgSave.setOnClickListener(this);
		imgCancel.setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// This runs here rather than in onCreate because setEnabled and setData dereference the
		// EditText fields bound in onViewCreated.
		setEnabled(ManageAccountingDetailsFragment.isEnabled);
		
		setData();
	}
	
	@Override
	public void onResume() 
	{
		// The header title and nav menu are set again on every resume, for example after coming
		// back from another screen.
		super.onResume();
		
		((MainFragmentActivity)getActivity()).setHeaderTitle("Billing/Location");
		((MainFragmentActivity)getActivity()).setNavMenu(false);
	}
	
	/**
	 * Chooses where the invoice comes from, then copies its twelve billing and location values
	 * into the inputs.
	 */
	private void setData()
	{
		// A new invoice is edited in memory on the parent fragment; an existing one is read from the database
		if(ManageAccountingDetailsFragment.isNewInvoice)
		{
			// If the parent fragment is not found, clsInvoice keeps its earlier value, which is
			// null on first load, so the fields stay blank.
			Fragment frag=((MainFragmentActivity)getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
			if(frag != null)
			{
				clsInvoice=((ManageAccountingDetailsFragment)frag).clsAccDetails;
			}
		}
		else
		{
			clsInvoice=QueryDatabase.getInstance().getCompanyDataFromJobInvoice(invoiceId);
		}
		
		// With nothing loaded, the inputs keep whatever the layout gave them.
		if(clsInvoice == null)	return;
		
		// Each value passes through Utility.filter, the same call isChanged applies on the invoice
		// side, so a field the user has not touched compares equal there.
		edtBillingName.setText(Utility.filter(clsInvoice.getBillingName()));
		edtBillingApartmentNo.setText(Utility.filter(clsInvoice.getBillingApartmentNo()));
		edtBillingAddress.setText(Utility.filter(clsInvoice.getBillingAddress()));
		edtBillingCityState.setText(Utility.filter(clsInvoice.getBillingCityState()));
		edtBillingZip.setText(Utility.filter(clsInvoice.getBillingZip()));
		edtBillingPhone.setText(Utility.filter(clsInvoice.getBillingPhone()));
		
		edtLocationName.setText(Utility.filter(clsInvoice.getLocationName()));
		edtLocationApartmentNo.setText(Utility.filter(clsInvoice.getLocationApartmentNo()));
		edtAddress.setText(Utility.filter(clsInvoice.getLocationAddress()));
		edtCityState.setText(Utility.filter(clsInvoice.getLocationCityState()));
		edtZip.setText(Utility.filter(clsInvoice.getLocationZip()));
		edtPhone.setText(Utility.filter(clsInvoice.getLocationPhone()));
	}
	
	/**
	 * Applies one enabled state to all twelve inputs, billing and location alike.
	 */
	private void setEnabled(boolean val)
	{

		edtLocationName.setEnabled(val);
		edtLocationApartmentNo.setEnabled(val);
		edtAddress.setEnabled(val);
		edtCityState.setEnabled(val);
		edtZip.setEnabled(val);
		edtPhone.setEnabled(val);
		
		edtBillingName.setEnabled(val);
		edtBillingApartmentNo.setEnabled(val);
		edtBillingAddress.setEnabled(val);
		edtBillingCityState.setEnabled(val);
		edtBillingZip.setEnabled(val);
		edtBillingPhone.setEnabled(val);
	}
	
	public String getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(String invoiceId) {
		this.invoiceId=invoiceId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	@Override
	public void onClick(View v)
	{
		// Any view id other than the two icons falls through and is ignored.
		switch (v.getId())
		{
		case R.id.imgCancel:
			((MainFragmentActivity)getActivity()).goBack();
			break;
		case R.id.imgSave:

			onClickBtnSave();
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Public, so code outside the fragment can start the same save that the save icon does.
	 */
	public void onClickBtnSave()
	{
		Utility.log(TAG,"Save clicked.");
		
		saveData();
	}
	
	/**
	 * Writes the inputs back according to isNewInvoice. A new invoice gets each trimmed value
	 * through the setters and is handed back to the parent fragment. An existing invoice gets a
	 * database update keyed by invoiceId. For example, " 12345 " typed in a zip field is stored as
	 * "12345" either way.
	 */
	private void saveData()
	{
		if(ManageAccountingDetailsFragment.isNewInvoice)
		{
			clsInvoice.setBillingName(edtBillingName.getText().toString().trim());
			clsInvoice.setBillingApartmentNo(edtBillingApartmentNo.getText().toString().trim());
			clsInvoice.setBillingAddress(edtBillingAddress.getText().toString().trim());
			clsInvoice.setBillingCityState(edtBillingCityState.getText().toString().trim());
			clsInvoice.setBillingZip(edtBillingZip.getText().toString().trim());
			clsInvoice.setBillingPhone(edtBillingPhone.getText().toString().trim());
			
			clsInvoice.setLocationName(edtLocationName.getText().toString().trim());
			clsInvoice.setLocationApartmentNo(edtLocationApartmentNo.getText().toString().trim());
			clsInvoice.setLocationAddress(edtAddress.getText().toString().trim());
			clsInvoice.setLocationCityState(edtCityState.getText().toString().trim());
			clsInvoice.setLocationZip(edtZip.getText().toString().trim());
			clsInvoice.setLocationPhone(edtPhone.getText().toString().trim());
			
			Fragment frag=((MainFragmentActivity)getActivity()).getFragmentFromTag(ManageAccountingDetailsFragment.class.getSimpleName());
			if(frag != null)
			{
				((ManageAccountingDetailsFragment)frag).clsAccDetails=clsInvoice;
			}
		}
		else
		{
			// Keys are literal column names, one per input, so a renamed column has to be changed
			// here as well.
			ContentValues values=new ContentValues();
			
			values.put("BillingName",edtBillingName.getText().toString().trim());
			values.put("BillingApartmentNo",edtBillingApartmentNo.getText().toString().trim());
			values.put("BillingAddress",edtBillingAddress.getText().toString().trim());
			values.put("BillingCityState",edtBillingCityState.getText().toString().trim());
			values.put("BillingZip",edtBillingZip.getText().toString().trim());
			values.put("BillingPhone",edtBillingPhone.getText().toString().trim());
			
			values.put("LocationName",edtLocationName.getText().toString().trim());
			values.put("LocationApartmentNo",edtLocationApartmentNo.getText().toString().trim());
			values.put("LocationAddress",edtAddress.getText().toString().trim());
			values.put("LocationCityState",edtCityState.getText().toString().trim());
			values.put("LocationZip",edtZip.getText().toString().trim());
			values.put("LocationPhone",edtPhone.getText().toString().trim());
			
			Utility.log("============updateBillingLocation============");
			
			QueryDatabase.getInstance().updateJobInvoiceData(invoiceId, values);
		}
		
		// Set after either branch, so the parent can tell that billing or location data was edited
		// during this visit.
		ManageAccountingDetailsFragment.isChanged=true;
		
		// The toast is shown before goBack, so the message appears while the screen is leaving.
		MainFragmentActivity.toast(getActivity(), "Billing & Location info updated successfully");
		
		((MainFragmentActivity)getActivity()).goBack();
	}
	
	/**
	 * Checks the twelve inputs in screen order and stops at the first one that is empty after
	 * trimming, showing its message and returning false. For example, a blank billing name gives
	 * "Please enter billing name" even if every other field is also blank.
	 */
	@SuppressWarnings("unused")
	private boolean validate()
	{
		if(getText(edtBillingName).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter billing name");
			return false;
		}
		
		if(getText(edtBillingApartmentNo).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter billing apartment number");
			return false;
		}
		
		if(getText(edtBillingAddress).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter billing address");
			return false;
		}
		
		if(getText(edtBillingCityState).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter billing city state");
			return false;
		}
		
		if(getText(edtBillingZip).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter billing zip");
			return false;
		}
		
		if(getText(edtBillingPhone).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter billing phone");
			return false;
		}
		
		if(getText(edtLocationName).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter location name");
			return false;
		}
		
		if(getText(edtLocationApartmentNo).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter location apartment number");
			return false;
		}
		
		if(getText(edtAddress).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter address");
			return false;
		}
		
		if(getText(edtCityState).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter city state");
			return false;
		}
		
		if(getText(edtZip).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter zip");
			return false;
		}
		
		if(getText(edtPhone).length()==0)
		{
			MainFragmentActivity.toast(getActivity(),"Please enter phone");
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Trims before returning, so an input holding only spaces has length 0 and counts as empty in
	 * validate.
	 */
	private String getText(EditText edtText)
	{
		return edtText.getText().toString().trim();
	}
	
	/**
	 * Returns true as soon as one input differs from its source. An EditText that is still null,
	 * because the view was not yet created, is skipped, so before onViewCreated this returns
	 * false.
	 */
	public boolean isChanged()
	{
		// With an invoice loaded, each trimmed input is compared with the filtered invoice value.
		// For example, invoice zip "12345" and input " 12345 " trim to equal strings, so that
		// field does not count as changed.
		if(clsInvoice != null)
		{
			if(edtBillingName != null && !edtBillingName.getText().toString().trim().equals(Utility.filter(clsInvoice.getBillingName())))
				return true;
			
			if(edtBillingApartmentNo != null && !edtBillingApartmentNo.getText().toString().trim().equals(Utility.filter(clsInvoice.getBillingApartmentNo())))
				return true;
			
			if(edtBillingAddress != null && !edtBillingAddress.getText().toString().trim().equals(Utility.filter(clsInvoice.getBillingAddress())))
				return true;
			
			if(edtBillingCityState != null && !edtBillingCityState.getText().toString().trim().equals(Utility.filter(clsInvoice.getBillingCityState())))
				return true;
			
			if(edtBillingZip != null && !edtBillingZip.getText().toString().trim().equals(Utility.filter(clsInvoice.getBillingZip())))
				return true;
			
			if(edtBillingPhone != null && !edtBillingPhone.getText().toString().trim().equals(Utility.filter(clsInvoice.getBillingPhone())))
				return true;
			
			if(edtLocationName != null && !edtLocationName.getText().toString().trim().equals(Utility.filter(clsInvoice.getLocationName())))
				return true;
			
			if(edtLocationApartmentNo != null && !edtLocationApartmentNo.getText().toString().trim().equals(Utility.filter(clsInvoice.getLocationApartmentNo())))
				return true;
			
			if(edtAddress != null && !edtAddress.getText().toString().trim().equals(Utility.filter(clsInvoice.getLocationAddress())))
				return true;
			
			if(edtCityState != null && !edtCityState.getText().toString().trim().equals(Utility.filter(clsInvoice.getLocationCityState())))
				return true;
			
			if(edtZip != null && !edtZip.getText().toString().trim().equals(Utility.filter(clsInvoice.getLocationZip())))
				return true;
			
			if(edtPhone != null && !edtPhone.getText().toString().trim().equals(Utility.filter(clsInvoice.getLocationPhone())))
				return true;
		}
		else
		{
			// Without an invoice there is nothing to compare against, so any input holding
			// non-empty trimmed text counts as a change.
			if(edtBillingName != null && Utility.isNotEmpty(edtBillingName.getText().toString().trim()))
				return true;
			
			if(edtBillingApartmentNo != null && Utility.isNotEmpty(edtBillingApartmentNo.getText().toString().trim()))
				return true;
			
			if(edtBillingAddress != null && Utility.isNotEmpty(edtBillingAddress.getText().toString().trim()))
				return true;
			
			if(edtBillingCityState != null && Utility.isNotEmpty(edtBillingCityState.getText().toString().trim()))
				return true;
			
			if(edtBillingZip != null && Utility.isNotEmpty(edtBillingZip.getText().toString().trim()))
				return true;
			
			if(edtBillingPhone != null && Utility.isNotEmpty(edtBillingPhone.getText().toString().trim()))
				return true;
			
			if(edtLocationName != null && Utility.isNotEmpty(edtLocationName.getText().toString().trim()))
				return true;
			
			if(edtLocationApartmentNo != null && Utility.isNotEmpty(edtLocationApartmentNo.getText().toString().trim()))
				return true;
			
			if(edtAddress != null && Utility.isNotEmpty(edtAddress.getText().toString().trim()))
				return true;
			
			if(edtCityState != null && Utility.isNotEmpty(edtCityState.getText().toString().trim()))
				return true;
			
			if(edtZip != null && Utility.isNotEmpty(edtZip.getText().toString().trim()))
				return true;
			
			if(edtPhone != null && Utility.isNotEmpty(edtPhone.getText().toString().trim()))
				return true;
		}
		
		
		// Reached only when every bound input matches the invoice, or when all inputs are empty
		// and no invoice was loaded.
		return false;
	}
}
