package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Document. */
public class ParserDocument extends BaseParser {
	public ParserDocument(ClsNetworkResponse response) {
		super(response, "Document");
	}
}
