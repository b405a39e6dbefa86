package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Offices. */
public class ParserOffices extends BaseParser {
	public ParserOffices(ClsNetworkResponse response) {
		super(response, "Offices");
	}
}
