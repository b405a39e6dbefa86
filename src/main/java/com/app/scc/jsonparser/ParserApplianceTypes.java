package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into ApplianceTypes. */
public class ParserApplianceTypes extends BaseParser {
	public ParserApplianceTypes(ClsNetworkResponse response) {
		super(response, "ApplianceTypes");
	}
}
