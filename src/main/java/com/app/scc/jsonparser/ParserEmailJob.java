/*
 * Adds no behaviour of its own; both the appointment and the invoice mail replies are handled by
 * the inherited base-parser code.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* send-schedule-appointment / send-Invoice-to-technician: status and message. */
public class ParserEmailJob extends BaseParser {
	public ParserEmailJob(ClsNetworkResponse response) {
		super(response);
	}
}
