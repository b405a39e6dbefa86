package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Timeframes. */
public class ParserTimeFrame extends BaseParser {
	public ParserTimeFrame(ClsNetworkResponse response) {
		super(response, "Timeframes");
	}
}
