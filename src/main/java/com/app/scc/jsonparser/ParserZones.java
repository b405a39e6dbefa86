package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Zones. */
public class ParserZones extends BaseParser {
	public ParserZones(ClsNetworkResponse response) {
		super(response, "Zones");
	}
}
