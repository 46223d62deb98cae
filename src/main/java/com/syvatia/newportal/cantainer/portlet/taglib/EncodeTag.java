/*
 * Prints the render response namespace joined to the name attribute by an underscore; for example,
 * namespace "ns1" and name "form" print "ns1_form". The body is skipped, a write failure is
 * rethrown as JspException, and release clears name for reuse.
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
public class EncodeTag extends PortalTagSupport {
    protected String name;


    public int doStartTag() throws JspException {
        RenderResponse res = getRenderResponse();
        JspWriter writer = this.pageContext.getOut();
        try {
        	writer.print(res.getNamespace()+"_"+name);
            return SKIP_BODY;
        } catch (IOException e) {
            throw new JspException(e);
        }
    }
    
    
    public String getName() {
        return name;
    }
    
    /** Sets the name.*/
    public void setName(String name) {
        this.name = name;
    }
    
    public void release() {
        this.name = null;
    }
}
