package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into AccountReceive. */
public class ParserAccountReceive extends BaseParser {
	public ParserAccountReceive(ClsNetworkResponse response) {
		super(response, "AccountReceive");
	}
}
