package com.app.scc.fragment;

/**
 * The portal's dashboard: the technician's day at a glance.
 */
public class DashboardFragment extends PortalPageFragment {

	@Override
	protected String getPageTitle() {
		return "Dashboard";
	}

	@Override
	protected String getPagePath() {
		return "mobile/dashboard/index";
	}
}
