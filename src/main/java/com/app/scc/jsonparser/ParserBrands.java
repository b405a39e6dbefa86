package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Brands. */
public class ParserBrands extends BaseParser {
	public ParserBrands(ClsNetworkResponse response) {
		super(response, "Brands");
	}
}
