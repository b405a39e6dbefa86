package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into JobInvoices. */
public class ParserJobInvoices extends BaseParser {
	public ParserJobInvoices(ClsNetworkResponse response) {
		super(response, "JobInvoices");
	}
}
