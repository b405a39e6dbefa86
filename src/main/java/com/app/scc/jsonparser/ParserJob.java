package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Jobs. */
public class ParserJob extends BaseParser {
	public ParserJob(ClsNetworkResponse response) {
		super(response, "Jobs");
	}
}
