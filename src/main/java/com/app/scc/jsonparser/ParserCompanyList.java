package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Companies and UserCompanies. */
public class ParserCompanyList extends BaseParser {
	public ParserCompanyList(ClsNetworkResponse response) {
		super(response, "Companies", "UserCompanies");
	}
}
