package com.app.scc.fragment;

/**
 * The technician's appointments after today, on the portal.
 */
public class FutureScheduleFragment extends PortalPageFragment {

	@Override
	protected String getPageTitle() {
		return "Future Schedule";
	}

	@Override
	protected String getPagePath() {
		return "mobile/schedule/future";
	}
}
