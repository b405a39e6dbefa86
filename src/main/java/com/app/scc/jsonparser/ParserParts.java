package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Parts. */
public class ParserParts extends BaseParser {
	public ParserParts(ClsNetworkResponse response) {
		super(response, "Parts");
	}
}
