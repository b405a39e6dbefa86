package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into PartOrdersQueue. */
public class ParserPartsOrdersQueue extends BaseParser {
	public ParserPartsOrdersQueue(ClsNetworkResponse response) {
		super(response, "PartOrdersQueue");
	}
}
