/*
 * Action-phase portlet request. Shared request behaviour comes from PortletRequestImpl, and this
 * class adds access to the request body by delegating each call to the wrapped servlet request. An
 * instance can be built whole through the five-argument constructor. It can also be filled and
 * cleared later with fillActionRequest and emptyActionRequest, which pass the same values to the
 * superclass.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;

public class ActionRequestImpl extends PortletRequestImpl
        implements ActionRequest {

    /**
     * Takes only the servlet request; the window, the two maps and the session can be supplied
     * afterwards through fillActionRequest.
     */
    public ActionRequestImpl(HttpServletRequest request) {
        super(request);
    }

    public ActionRequestImpl(
    		PortletWindow portletWindow,
            HttpServletRequest request,
            Map requestAttributes,
            Map renderParameters,
            PortletSession portletSession) {
        super(
        		portletWindow,
                request,
                requestAttributes,
                renderParameters,
                portletSession);
    }

    public void fillActionRequest(
    		PortletWindow portletWindow,
            HttpServletRequest request,
            Map requestAttributes,
            Map renderParameters,
            PortletSession portletSession) {
        super.fillPortletRequest(
        		portletWindow,
                request,
                requestAttributes,
                renderParameters,
                portletSession);
    }

    public void emptyActionRequest() {
        super.emptyPortletRequest();
    }

    /**
     * The servlet API allows only one of this stream or getReader per request; calling the other
     * afterwards throws IllegalStateException.
     */
    public InputStream getPortletInputStream() throws IOException {
        return super._request.getInputStream();
    }

    /**
     * Under the servlet rules this takes effect only if called before the body is first read,
     * whether through getReader or a parameter lookup.
     */
    public void setCharacterEncoding(String enc)
            throws UnsupportedEncodingException {
        super._request.setCharacterEncoding(enc);

    }

    public BufferedReader getReader()
            throws UnsupportedEncodingException, IOException {
        return super._request.getReader();
    }

    public String getCharacterEncoding() {

        return super._request.getCharacterEncoding();
    }

    public String getContentType() {
        return super._request.getContentType();
    }

    public int getContentLength() {
        return super._request.getContentLength();
    }
}
