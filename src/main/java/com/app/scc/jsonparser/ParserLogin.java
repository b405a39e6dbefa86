/*
 * Handles the login reply. It takes the first Users entry and the Token, and hashes the request's
 * Password parameter with Utility.md5. The base handling then stores Users, Companies and
 * UserCompanies, and onRow adds the hash and the token to each Users row. Afterwards it writes the
 * session values to PreferenceData, takes this user's default company for the id, name and theme
 * colour, and sets the response's password-changed flag from IsTempPasswordGenerated.
 */
package com.app.scc.jsonparser;

import android.content.ContentValues;

import com.app.scc.network.ClsKeyValue;
import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.prefs.PreferenceData;
import com.app.scc.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* Account/Login: the user (md5 password for offline login), the user's companies and the session prefs. */
public class ParserLogin extends BaseParser {
	/**
	 * onRow reads both fields, so they are filled before super.onData runs; md5Password stays null
	 * on a fresh instance when the request had no Password parameter.
	 */
	private String md5Password, token;

	public ParserLogin(ClsNetworkResponse response) {
		super(response, "Users", "Companies", "UserCompanies");
	}

	@Override
	protected void onData(Object data) throws JSONException {
		JSONObject json = (JSONObject) data;
		// getJSONArray and getJSONObject(0) throw JSONException when Users is missing or empty, so
		// login stops before anything is stored.
		JSONObject user = json.getJSONArray("Users").getJSONObject(0);
		String userId = text(user, "UserId");
		token = text(json, "Token");
		// The key is matched case-insensitively; if several parameters match, the hash of the last
		// one is kept.
		for (ClsKeyValue param : response.getListParams()) {
			if ("Password".equalsIgnoreCase(param.getKey())) {
				md5Password = Utility.md5(String.valueOf(param.getValue()));
			}
		}
		clear("Companies", "UserCompanies");
		super.onData(data);

		PreferenceData.setUserId(userId);
		PreferenceData.setToken(token);
		PreferenceData.setUserName(text(user, "Name"));
		PreferenceData.setEmail(text(user, "Email"));
		PreferenceData.setMailCount(text(json, "MailCount"));
		JSONArray userCompanies = json.optJSONArray("UserCompanies");
		JSONArray companies = json.optJSONArray("Companies");
		// Only rows for this user that are flagged as default are used; if several qualify, the
		// last one's company id, name and colour remain in PreferenceData.
		for (int i = 0; userCompanies != null && i < userCompanies.length(); i++) {
			JSONObject userCompany = userCompanies.getJSONObject(i);
			if (!userId.equals(text(userCompany, "UserId")) || !isTrue(userCompany.opt("IsDefaultCompany"))) {
				continue;
			}
			String companyId = text(userCompany, "CompanyId");
			PreferenceData.setCompanyId(companyId);
			// A default company missing from Companies still sets the company id but leaves the
			// stored name and colour unchanged.
			for (int j = 0; companies != null && j < companies.length(); j++) {
				JSONObject company = companies.getJSONObject(j);
				if (companyId.equals(text(company, "CompanyId"))) {
					PreferenceData.setCompanyName(text(company, "Name"));
					storeThemeColor(company);
				}
			}
		}
		response.setPasswordChanged(isTrue(user.opt("IsTempPasswordGenerated")));
	}

	/* The company's ThemeId becomes the app's colour when it is one ("#RRGGBB"). */
	static void storeThemeColor(JSONObject company) {
		// A ThemeId that does not start with '#' leaves the previously stored colour in place.
		if (text(company, "ThemeId").startsWith("#")) {
			PreferenceData.setThemeColor(text(company, "ThemeId"));
		}
	}

	@Override
	protected void onRow(String table, ContentValues cv) {
		// Rows of other tables pass through unchanged; ParserUserData removes these same two
		// columns from its Users rows.
		if (table.equals("Users")) {
			cv.put("Password", md5Password);
			cv.put("user_token", token);
		}
	}
}
