package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into CustomerBillingAddresses. */
public class ParserCustomerBillingAddresses extends BaseParser {
	public ParserCustomerBillingAddresses(ClsNetworkResponse response) {
		super(response, "CustomerBillingAddresses");
	}
}
