/*
 * Declares how portlet preferences are loaded for a portlet window within a request, and how
 * preference data is stored under a portlet id and login name; both may fail with IO or validation
 * errors.
 */
package com.syvatia.newportal.cantainer;

import com.syvatia.newportal.cantainer.conf.PortletPreferencesData;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.ValidatorException;
import javax.servlet.http.HttpServletRequest;

public interface PortletPreferencesService {

	public PortletPreferences getPortletPreferences(PortletWindow window,	HttpServletRequest request) throws IOException, ValidatorException, PortletException;

	public void store(String portletId, String loginName, PortletPreferencesData data) throws IOException, ValidatorException;
}
