/*
 * Adds its name and value to the nearest enclosing URL tag. Because it runs at its own start tag
 * inside that tag's body, the pair is in place before the enclosing doEndTag builds the URL.
 */
package com.syvatia.newportal.cantainer.portlet.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Implements the param tag.
 * 
 */
public class ParamTag extends PortalTagSupport {

   
    // attributes
    protected String name;
    protected String value;

    public ParamTag() {
        super();
    }

    public int doStartTag() throws JspException {
        Object ancestor = this;
        // Walks up getParent until it reaches a CreateUrlTag or runs out of parents; a param tag
        // with no URL ancestor fails with a JspException.
        while ((ancestor != null) && !(ancestor instanceof CreateUrlTag)) {
            ancestor = ((Tag)ancestor).getParent();
        }

        if (ancestor == null) {
            throw new JspException("Param tag needs renderUrl or actionUrl tag");
        }

        CreateUrlTag urlTag = (CreateUrlTag) ancestor;
        urlTag.addParameter(name, value);
        
        return SKIP_BODY;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void release() {
        
        this.value = null;
        this.name = null;      
    }
}
