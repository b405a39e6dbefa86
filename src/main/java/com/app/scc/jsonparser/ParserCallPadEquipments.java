package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into CallPadEquipments. */
public class ParserCallPadEquipments extends BaseParser {
	public ParserCallPadEquipments(ClsNetworkResponse response) {
		super(response, "CallPadEquipments");
	}
}
