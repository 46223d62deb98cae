/*
 * Prints the current render response's namespace as is, without the underscore-and-name suffix
 * EncodeTag adds; the body is skipped and a write failure becomes a JspException.
 */
package com.syvatia.newportal.cantainer.portlet.taglib;

import java.io.IOException;

import javax.portlet.RenderResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * This class implements the encodeNamespace tag
 * 
 */
public class NamespaceTag extends PortalTagSupport {

    public int doStartTag() throws JspException {
        RenderResponse res = getRenderResponse();
        JspWriter writer = this.pageContext.getOut();
        try {
            writer.print(res.getNamespace());
            return SKIP_BODY;
        } catch (IOException e) {
            throw new JspException(e);
        }
    }

}
