package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into TimeframeRequests. */
public class ParserTimeFrameRequest extends BaseParser {
	public ParserTimeFrameRequest(ClsNetworkResponse response) {
		super(response, "TimeframeRequests");
	}
}
