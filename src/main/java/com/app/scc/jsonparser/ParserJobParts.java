package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into JobPart. */
public class ParserJobParts extends BaseParser {
	public ParserJobParts(ClsNetworkResponse response) {
		super(response, "JobPart");
	}
}
