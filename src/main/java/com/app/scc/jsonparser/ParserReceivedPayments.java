package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into ReceivedPayments. */
public class ParserReceivedPayments extends BaseParser {
	public ParserReceivedPayments(ClsNetworkResponse response) {
		super(response, "ReceivedPayments");
	}
}
