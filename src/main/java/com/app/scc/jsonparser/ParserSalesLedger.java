package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into SalesLedger. */
public class ParserSalesLedger extends BaseParser {
	public ParserSalesLedger(ClsNetworkResponse response) {
		super(response, "SalesLedger");
	}
}
