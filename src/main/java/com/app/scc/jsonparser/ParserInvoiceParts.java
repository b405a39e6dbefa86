package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into InvoiceParts. */
public class ParserInvoiceParts extends BaseParser {
	public ParserInvoiceParts(ClsNetworkResponse response) {
		super(response, "InvoiceParts");
	}
}
