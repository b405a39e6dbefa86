package com.app.scc.fragment;

/**
 * Creates an appointment for the job given as argument "jobId", on the portal's form: the app has
 * no local path that creates appointments.
 */
public class NewAppointmentFragment extends PortalPageFragment {

	@Override
	protected String getPageTitle() {
		return "Create Appointment";
	}

	@Override
	protected String getPagePath() {
		return "mobile/appointment/create?jobId=" + getArguments().getString("jobId");
	}

	@Override
	protected boolean isDrawerPage() {
		return false;
	}
}
