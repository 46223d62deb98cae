package com.syvatia.newportal;

import com.syvatia.newportal.security.ThirdPartyPortletAccessController;

/**
 * A third-party access check of the tests that allows nothing.
 */
public class NoThirdPartyAccess implements ThirdPartyPortletAccessController {

	public boolean checkPermission(String loginName, String id, int type) {
		return false;
	}
}
