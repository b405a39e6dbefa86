/*
 * Saves Data's VersionCode into PreferenceData, 0 if absent, instead of storing rows; a non-object
 * Data makes parse report failure.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.prefs.PreferenceData;

import org.json.JSONObject;

/* export-android-app-version-code: the store's version code into PreferenceData. */
public class ParserAppVersion extends BaseParser {
	public ParserAppVersion(ClsNetworkResponse response) {
		super(response);
	}

	@Override
	protected void onData(Object data) {
		PreferenceData.setAppVersionCode(((JSONObject) data).optInt("VersionCode"));
	}
}
