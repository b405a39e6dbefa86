package com.app.scc.fragment;

/**
 * The technician's profile on the portal.
 */
public class MyAccountFragment extends PortalPageFragment {

	@Override
	protected String getPageTitle() {
		return "My Account";
	}

	@Override
	protected String getPagePath() {
		return "mobile/account/profile";
	}
}
