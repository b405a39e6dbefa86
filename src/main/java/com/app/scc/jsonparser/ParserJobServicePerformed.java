package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into JobServicePerformed. */
public class ParserJobServicePerformed extends BaseParser {
	public ParserJobServicePerformed(ClsNetworkResponse response) {
		super(response, "JobServicePerformed");
	}
}
