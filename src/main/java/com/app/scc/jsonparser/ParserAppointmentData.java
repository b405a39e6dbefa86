package com.app.scc.jsonparser;

import com.app.scc.network.ClsNetworkResponse;

/* Stores the download reply into JobAppointments and TechnicianJobRoutes. */
public class ParserAppointmentData extends BaseParser {
	public ParserAppointmentData(ClsNetworkResponse response) {
		super(response, "JobAppointments", "TechnicianJobRoutes");
	}
}
