package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into Categories. */
public class ParserCategories extends BaseParser {
	public ParserCategories(ClsNetworkResponse response) {
		super(response, "Categories");
	}
}
