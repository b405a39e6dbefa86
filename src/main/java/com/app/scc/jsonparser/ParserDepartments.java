package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Departments. */
public class ParserDepartments extends BaseParser {
	public ParserDepartments(ClsNetworkResponse response) {
		super(response, "Departments");
	}
}
