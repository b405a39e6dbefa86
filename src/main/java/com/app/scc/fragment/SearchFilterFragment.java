package com.app.scc.fragment;

/**
 * Filters the calls on the portal's search page: the local search list takes no filter.
 */
public class SearchFilterFragment extends PortalPageFragment {

	@Override
	protected String getPageTitle() {
		return "Search Filter";
	}

	@Override
	protected String getPagePath() {
		return "mobile/search/index";
	}

	@Override
	protected boolean isDrawerPage() {
		return false;
	}
}
