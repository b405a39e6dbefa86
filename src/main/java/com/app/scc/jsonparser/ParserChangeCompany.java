package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Account/change-default-company: status and message. */
public class ParserChangeCompany extends BaseParser {
	public ParserChangeCompany(ClsNetworkResponse response) {
		super(response);
	}
}
