package com.app.scc.jsonparser;

import android.content.ContentValues;

import com.app.scc.network.ClsNetworkResponse;

/* Stores export-user-data into Users and UserDetails, keeping the local login columns of Users. */
public class ParserUserData extends BaseParser {
	public ParserUserData(ClsNetworkResponse response) {
		super(response, "Users", "UserDetails");
	}

	@Override
	protected void onRow(String table, ContentValues cv) {
		if (table.equals("Users")) {
			cv.remove("Password");
			cv.remove("user_token");
		}
	}
}
