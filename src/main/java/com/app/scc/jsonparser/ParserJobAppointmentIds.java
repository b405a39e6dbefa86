/*
 * Copies the reply's MailCount into PreferenceData and its IsJobRecordChanged flag onto the
 * response, naming no tables to store.
 */
package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;
import com.app.scc.prefs.PreferenceData;

import org.json.JSONObject;

/* export-technician-job-appointment-ids: mail count into PreferenceData and whether the jobs changed. */
public class ParserJobAppointmentIds extends BaseParser {
	public ParserJobAppointmentIds(ClsNetworkResponse response) {
		super(response);
	}

	@Override
	protected void onData(Object data) {
		JSONObject json = (JSONObject) data;
		PreferenceData.setMailCount(text(json, "MailCount"));
		// optBoolean gives false when the key is missing or not boolean-like, so an absent flag
		// reads as unchanged.
		response.setJobRecordChanged(json.optBoolean("IsJobRecordChanged"));
	}
}
