package com.app.scc.fragment;

/**
 * The technician's mail on the portal (the drawer's and header's mail count leads here).
 */
public class MailFragment extends PortalPageFragment {

	@Override
	protected String getPageTitle() {
		return "Mail";
	}

	@Override
	protected String getPagePath() {
		return "mobile/mail/index";
	}
}
