/*
 * Declares only a constructor, so the base parser's inherited handling deals with the whole reply.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Account/change-password: status and message. */
public class ParserChangePswd extends BaseParser {
	public ParserChangePswd(ClsNetworkResponse response) {
		super(response);
	}
}
