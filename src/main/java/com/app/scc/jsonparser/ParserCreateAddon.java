/*
 * Only a constructor is declared, so the whole reply goes through the inherited base-parser
 * handling.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* PointOfService/create-add-on: status and message. */
public class ParserCreateAddon extends BaseParser {
	public ParserCreateAddon(ClsNetworkResponse response) {
		super(response);
	}
}
