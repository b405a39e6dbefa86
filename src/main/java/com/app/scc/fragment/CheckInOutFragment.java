package com.app.scc.fragment;

/**
 * The technician's check-ins and check-outs of the day, on the portal.
 */
public class CheckInOutFragment extends PortalPageFragment {

	@Override
	protected String getPageTitle() {
		return "Check In / Out";
	}

	@Override
	protected String getPagePath() {
		return "mobile/checkinout/index";
	}
}
