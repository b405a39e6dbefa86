package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Rolodex. */
public class ParserRolodex extends BaseParser {
	public ParserRolodex(ClsNetworkResponse response) {
		super(response, "Rolodex");
	}
}
