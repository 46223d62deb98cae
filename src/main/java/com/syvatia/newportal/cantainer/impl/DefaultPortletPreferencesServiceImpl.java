/*
 * Keeps portlet preferences only in the HTTP session: one session attribute holds a map keyed by
 * portlet id, and each entry is built from the portlet's configured defaults on first request,
 * then returned as the same object afterwards.
 */
package com.syvatia.newportal.cantainer.impl;

import com.syvatia.newportal.cantainer.PortletPreferencesService;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.conf.PortletPreferencesData;
import com.syvatia.newportal.cantainer.portlet.impl.PortletPreferencesImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.ValidatorException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

public class DefaultPortletPreferencesServiceImpl implements PortletPreferencesService {
    private static final Category log = Category
            .getInstance(DefaultPortletPreferencesServiceImpl.class);

    private static String PORTLET_PREFERENCES_ID = "com.syvatia.newportal.cantainer.impl.PORTLET_PREFERENCES_ID";

    public PortletPreferences getPortletPreferences(PortletWindow portletWindow, HttpServletRequest request) throws IOException, ValidatorException, PortletException {
        // The map is created on the first call in a session; because its key is the portlet id
        // alone, the login name plays no part in the lookup.
        Map pps = (Map) request.getSession().getAttribute(PORTLET_PREFERENCES_ID);
        if (pps == null) {
            pps = new HashMap();
            request.getSession().setAttribute(PORTLET_PREFERENCES_ID, pps);
        }
        PortletPreferences p = (PortletPreferences) pps.get(portletWindow.getPortletId());
        if (p == null) {
            p = getPortletPreferencesFromConfig(portletWindow);
            if (p == null) {
                return null;
            }
            pps.put(portletWindow.getPortletId(), p);
        }
        return p;
    }

    private PortletPreferences getPortletPreferencesFromConfig(PortletWindow portletWindow) {
        // Builds a new object on every call; reuse comes only from the session map.
        return new PortletPreferencesImpl(portletWindow, portletWindow.getPortletEntity().getPortletPreferences());

    }

    // preferences live only in the session here, nothing is persisted
    public void store(String id, String uid, PortletPreferencesData portletPreferencesData) throws IOException, ValidatorException {
    }

}
