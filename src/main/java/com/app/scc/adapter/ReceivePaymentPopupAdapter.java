/*
 * Shows received payments in a compact popup row. Each row gets the fund type label, the received
 * amount, the transaction cheque text, and the received date. onClick has an empty switch and no
 * view is given this listener, so rows carry no actions. The list passed to setList is used as is.
 */
package com.app.scc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.scc.R;
import com.app.scc.enums.MyEnum;
import com.app.scc.model.ClsReceivePayment;
import com.app.scc.utility.Utility;

import java.util.ArrayList;

public class ReceivePaymentPopupAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList<ClsReceivePayment> list;
	private LayoutInflater inflater;
	private Context context;

	public ReceivePaymentPopupAdapter(Context context) {
		super();
		this.context = context;
		list = new ArrayList<ClsReceivePayment>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ClsReceivePayment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (view == null) {
			// Uses the popup row layout, which binds four fields instead of the six on the full
			// receive-payment row.
			view = inflater.inflate(R.layout.listitem_receive_payment_popup, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The fund type code goes through MyEnum.getFundType to get its display label.
		holder.txtFundType.setText(MyEnum.getFundType(getItem(position).getFundType()));
		holder.txtRecAmount.setText(getItem(position).getRecvAmount());
		holder.txtTransCheque.setText(getItem(position).getTransCheque());
		// Uses convertDateToFormatTemp rather than convertDateToFormat, with the same input and
		// output patterns.
		String strDateReceived = Utility.convertDateToFormatTemp(getItem(position).getDateReceived(),
				"yyyy-MM-dd'T'HH:mm:ss.SSS", "dd MMM yyyy", false);
		holder.txtDateReceived.setText(strDateReceived);
		return view;
	}

	@Override
	public void onClick(View view) {
		// The switch has no cases, so a click does nothing.
		switch (view.getId()) {
		}
	}

	private class ViewHolder {
		private TextView txtFundType, txtRecAmount, txtTransCheque, txtDateReceived;

		public ViewHolder(View view) {
			txtFundType = (TextView) view.findViewById(R.id.txtFundType);
			txtRecAmount = (TextView) view.findViewById(R.id.txtRecAmount);
			txtTransCheque = (TextView) view.findViewById(R.id.txtTransCheque);
			txtDateReceived = (TextView) view.findViewById(R.id.txtDateReceived);
		}

	}

	public ArrayList<ClsReceivePayment> getList() {
		return list;
	}

	public void setList(ArrayList<ClsReceivePayment> list) {
		this.list = list;
	}

}
