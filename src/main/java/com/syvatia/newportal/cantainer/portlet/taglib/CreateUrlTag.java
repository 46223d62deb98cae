/*
 * Base handler for the portlet URL tags. Attributes set the secure flag, window state, portlet
 * mode and an output variable, and nested ParamTag children call addParameter while the body runs.
 * At the end tag the subclass's createURL builds a URL from the current render response, the
 * stored settings are applied to it, and its string is either put in page scope under var or
 * printed. release resets mode, state and parameters, and setPageContext calls it, so each use
 * starts with an empty parameter map.
 */
package com.syvatia.newportal.cantainer.portlet.taglib;

import com.syvatia.newportal.cantainer.portlet.PortletModeNameMap;
import com.syvatia.newportal.cantainer.portlet.WindowStateNameMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

public abstract class CreateUrlTag extends PortalTagSupport {
    
    
    /**
     * Null means the attribute was not given, and the URL's secure flag is then left alone; the
     * wrapper Boolean tells this apart from false.
     */
    Boolean secure;
    String windowState;
    String portletMode;
    String var;      
    /**
     * Maps each parameter name to a String[] of its values in the order they were added.
     */
    Map parameters;
    
    public CreateUrlTag() {
        super();
        parameters = new HashMap();        
    }
    
    //attrs: secure, windowState, mode
    
    public String getWindowState() {
        return windowState;
    }
    
    
    public void setWindowState(String state) {
        this.windowState = state;
    }
    
    /**
     * The body is included so that nested param tags run and fill parameters before doEndTag
     * builds the URL.
     */
    public int doStartTag() throws JspException {        
        return EVAL_BODY_INCLUDE;
    }
    
    public int doEndTag() throws JspException {
        getRenderRequest();
        RenderResponse portletRes = getRenderResponse();
        HttpServletRequest httpReq = (HttpServletRequest)pageContext.getRequest();
        HttpServletResponse httpRes = (HttpServletResponse)pageContext.getResponse(); 
        //creates the session if there is none yet
        httpReq.getSession();
        PortletURL url = createURL(portletRes);
        
        //set secure flag
        if (secure != null) {
            try {
                url.setSecure(secure.booleanValue());
            } catch (PortletSecurityException e) {
                throw new JspException(e);
            }
        }
        
        //set window state
        if (windowState != null) {
            // When the name lookup returns null, the URL keeps its window state and no error is
            // raised; portlet modes below are handled the same way.
            WindowState state = WindowStateNameMap.getWindowState(getWindowState());
            if (state != null) {
                try {
                    url.setWindowState(state);
                } catch (WindowStateException ex) {
                    throw new JspException(ex);
                }   
            }
        }
        
        //set mode
        if (portletMode != null) {
            PortletMode mode = PortletModeNameMap.getPortletMode(getPortletMode());
            if (mode != null) {
                try {
                    url.setPortletMode(mode);
                } catch (PortletModeException ex) {
                    throw new JspException(ex);
                }   
            }
        }
        
        //set parameters
        Iterator paramKeys = parameters.keySet().iterator();
        // Each name is set once with the whole array addParameter collected for it.
        while (paramKeys.hasNext()) {
            String name = (String) paramKeys.next();
            String[] values = (String[]) parameters.get(name);
            url.setParameter(name, values);
        }
                
        try {
            // With var set, the URL string goes to page scope under that name instead of being
            // written to the page.
            if (var != null) {
                pageContext.setAttribute(var, url.toString());
            } else {
                pageContext.getOut().print(url.toString());
                
            }
        } catch (IOException ex) {
            throw new JspTagException(ex.getMessage());
        }
        return EVAL_PAGE;
    }
    
    abstract PortletURL createURL(RenderResponse res);     
    
    
    
    public String getPortletMode() {
        return portletMode;
    }
    
    
    public void setPortletMode(String mode) {
        this.portletMode = mode;
    }
    
    /**
     * getMode and setMode are aliases for portletMode, so either attribute name writes the same
     * field and the last setter wins.
     */
    public String getMode() {
        return portletMode;
    }

    public void setMode(String mode) {        
        this.portletMode = mode;
    }
    
    public void setSecure(boolean secure) {
        this.secure = new Boolean(secure);
    }
                               
    /** Adds a parameter to the generated URL. */
    public void addParameter(String name, String value) {
        // Repeated names append: adding a=1 and then a=2 yields {"1","2"}, and each add copies the
        // array into one a single element longer.
        String[] values = (String[])parameters.get(name);

        if (values == null) {
            values = new String[1];
            values[0] = value;            
            parameters.put(name, values);
        } else {
            String[] newValues = new String[values.length + 1];
            System.arraycopy(values, 0, newValues, 0, values.length);
            newValues[newValues.length - 1] = value;            
            parameters.put(name, newValues);
        }
    }
    
    public void release() {      
        portletMode = null;
        windowState = null;               
        parameters = new HashMap();        
    }
    
    /**
     * Resetting whenever the container assigns a page context keeps a pooled handler from carrying
     * parameters over from an earlier use.
     */
    public void setPageContext(PageContext pageContext) {
        super.setPageContext(pageContext);
        this.release();
    }
    
    /** Returns the var. */
    public String getVar() {
        return var;
    }
    
    /** Sets the var. */
    public void setVar(String var) {
        this.var = var;
    }    
}
