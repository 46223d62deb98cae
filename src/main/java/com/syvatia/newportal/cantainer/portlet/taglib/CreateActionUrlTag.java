/*
 * Supplies action URLs to the shared CreateUrlTag logic through the render response's
 * createActionURL.
 */
package com.syvatia.newportal.cantainer.portlet.taglib;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

public class CreateActionUrlTag extends CreateUrlTag {

    PortletURL createURL(RenderResponse res) {
        return res.createActionURL();
    }

}
