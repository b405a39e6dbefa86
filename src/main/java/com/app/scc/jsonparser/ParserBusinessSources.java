package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into BusinessSources. */
public class ParserBusinessSources extends BaseParser {
	public ParserBusinessSources(ClsNetworkResponse response) {
		super(response, "BusinessSources");
	}
}
