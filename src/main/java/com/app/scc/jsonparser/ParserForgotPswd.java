/*
 * Only a constructor is declared, so the reply is handled entirely by inherited base-parser
 * behaviour.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Account/forgot-password: status and message. */
public class ParserForgotPswd extends BaseParser {
	public ParserForgotPswd(ClsNetworkResponse response) {
		super(response);
	}
}
