package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Locations. */
public class ParserLocations extends BaseParser {
	public ParserLocations(ClsNetworkResponse response) {
		super(response, "Locations");
	}
}
