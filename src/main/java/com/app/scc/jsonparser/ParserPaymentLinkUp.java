package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into PaymentLinkUp. */
public class ParserPaymentLinkUp extends BaseParser {
	public ParserPaymentLinkUp(ClsNetworkResponse response) {
		super(response, "PaymentLinkUp");
	}
}
