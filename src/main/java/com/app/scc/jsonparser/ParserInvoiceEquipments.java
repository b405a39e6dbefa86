package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into InvoiceEquipments. */
public class ParserInvoiceEquipments extends BaseParser {
	public ParserInvoiceEquipments(ClsNetworkResponse response) {
		super(response, "InvoiceEquipments");
	}
}
