package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into CallPads. */
public class ParserCallPadList extends BaseParser {
	public ParserCallPadList(ClsNetworkResponse response) {
		super(response, "CallPads");
	}
}
