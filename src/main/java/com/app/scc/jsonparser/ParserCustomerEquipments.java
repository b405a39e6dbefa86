package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into CustomerEquipments. */
public class ParserCustomerEquipments extends BaseParser {
	public ParserCustomerEquipments(ClsNetworkResponse response) {
		super(response, "CustomerEquipments");
	}
}
