/*
 * Finds the reply's Companies entry whose CompanyId equals the company id already in
 * PreferenceData, and hands it to ParserLogin.storeThemeColor to update the theme colour.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.prefs.PreferenceData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Account/change-default-company: status and message; the chosen company's theme colour, as ParserLogin stores it. */
public class ParserChangeCompany extends BaseParser {
	public ParserChangeCompany(ClsNetworkResponse response) {
		super(response);
	}

	@Override
	protected void onData(Object data) throws JSONException {
		// A reply that is not an object, or has no Companies array, leaves companies null, so the
		// loop runs zero times and nothing changes.
		JSONArray companies = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("Companies") : null;
		for (int i = 0; companies != null && i < companies.length(); i++) {
			JSONObject company = companies.getJSONObject(i);
			// Every matching entry is passed on, not just the first, so with duplicate ids the
			// last one whose ThemeId starts with '#' sets the colour.
			if (text(company, "CompanyId").equals(PreferenceData.getCompanyId())) {
				ParserLogin.storeThemeColor(company);
			}
		}
	}
}
