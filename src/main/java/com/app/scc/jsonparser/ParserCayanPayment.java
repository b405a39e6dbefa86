/*
 * Wraps the payment reply's two text values in a string array and hands it to the response as its
 * object.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

import org.json.JSONObject;

/* cayan-integration: object = String[]{transportKey, orderNumber}. */
public class ParserCayanPayment extends BaseParser {
	public ParserCayanPayment(ClsNetworkResponse response) {
		super(response);
	}

	@Override
	protected void onData(Object data) {
		// The cast assumes the reply body is a JSON object; any other type throws
		// ClassCastException.
		JSONObject json = (JSONObject) data;
		response.setObject(new String[]{text(json, "TransportKey"), text(json, "OrderNumber")});
	}
}
