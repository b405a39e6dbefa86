package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Customers. */
public class ParserCustomer extends BaseParser {
	public ParserCustomer(ClsNetworkResponse response) {
		super(response, "Customers");
	}
}
