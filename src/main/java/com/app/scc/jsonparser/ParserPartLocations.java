package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into PartLocations. */
public class ParserPartLocations extends BaseParser {
	public ParserPartLocations(ClsNetworkResponse response) {
		super(response, "PartLocations");
	}
}
