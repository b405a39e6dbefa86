package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into CallPadHistoryLogs. */
public class ParserCallPadHistoryLogs extends BaseParser {
	public ParserCallPadHistoryLogs(ClsNetworkResponse response) {
		super(response, "CallPadHistoryLogs");
	}
}
