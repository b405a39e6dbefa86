package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into UserTypes. */
public class ParserUserTypes extends BaseParser {
	public ParserUserTypes(ClsNetworkResponse response) {
		super(response, "UserTypes");
	}
}
