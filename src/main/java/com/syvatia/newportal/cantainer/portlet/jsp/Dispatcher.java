/*
 * Dispatches a portlet request to the JSP servlet that the portlet context stores under
 * SERVLET_INSTANCE, as either a forward or an include. include and forward set the _include flag
 * and then call dispatch, which wraps the request and response and calls the servlet's service
 * method. The wrappers keep a reference to the Dispatcher and read _include, _uriInContext and
 * _pathInContext live, so those fields decide their behaviour during the call. DispatcherRequest
 * overlays parameters decoded from the dispatch query and reports either forward paths or the
 * javax.servlet.include attributes. DispatcherResponse ignores header, status, locale, error and
 * redirect calls during an include or unless the window's extended state is PNULL.
 */
package com.syvatia.newportal.cantainer.portlet.jsp;

import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.cantainer.portlet.PortletApp;
import com.syvatia.newportal.cantainer.portlet.impl.RenderResponseImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import javax.portlet.WindowState;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Category;

/**
 * Request Dispatcher. A dispatcher instance can wrap a named dispatcher or a
 * path dispatcher. The dispatch behaviour is slightly different for named
 * dispatchers.
 * 
 */
public class Dispatcher implements javax.servlet.RequestDispatcher {

    /**
     * Shared by all dispatchers; used only to report a missing JSP servlet.
     */
    static Category log = Category.getInstance(Dispatcher.class.getName());

    /**                                                                                                                                                
     * Character Encoding                                                                                                                             
     */
    public static final String __CHARSET = "iso-8859-1";

    /**
     * * The ServletConfig instance for this servlet
     */
    public static final String SERVLET_CONFIG = "com.syvatia.newportal.cantainer.portlet.jsp.PortletServletConfigImpl";

    /**                                                                                                                                                
     * The ServletContext instance for this servlet                                                                                                    
     */
    public static final String SERVLET_CONTEXT = "com.syvatia.newportal.cantainer.portlet.jsp.PortletServletContextImpl";

    /**                                                                                                                                                
     * The SERVLET_INSTANCE instance for this servlet                                                                                                    
     */
    public static final String SERVLET_INSTANCE = "com.syvatia.newportal.cantainer.portlet.jsp.SERVLET_INSTANCE";

    /**
     * Include request URI attribute
     */
    public static final String __REQUEST_URI = "javax.servlet.include.request_uri";

    /**
     * Include context path attribute
     */
    public static final String __CONTEXT_PATH = "javax.servlet.include.context_path";

    /**
     * Included servlet path attribute
     */
    public static final String __SERVLET_PATH = "javax.servlet.include.servlet_path";

    /**
     * Included path info attribute
     */
    public static final String __PATH_INFO = "javax.servlet.include.path_info";

    /**
     * Included query string attribute
     */
    public static final String __QUERY_STRING = "javax.servlet.include.query_string";

    /**
     * context temp directory attribute
     */
    public static final String __TMP_DIR = "javax.servlet.context.tempdir";

    /**
     * Included attributes.
     */
    public static final HashMap __managedAttributes = new HashMap();
    static {
        // Each name maps to itself; the map is used only as a set, through containsKey in
        // DispatcherRequest.setAttribute.
        __managedAttributes.put(__REQUEST_URI, __REQUEST_URI);
        __managedAttributes.put(__CONTEXT_PATH, __CONTEXT_PATH);
        __managedAttributes.put(__SERVLET_PATH, __SERVLET_PATH);
        __managedAttributes.put(__PATH_INFO, __PATH_INFO);
        __managedAttributes.put(__QUERY_STRING, __QUERY_STRING);
    }

    /**
     * The target URI relative to the context; forward-mode getRequestURI and getRequestURL and the
     * include request_uri attribute are built from it.
     */
    String _uriInContext;

    /**
     * Becomes the servlet path of the dispatched request; null marks a named dispatcher.
     */
    String _pathInContext;

    String _query;

    /**
     * Read live by both wrappers, so it must be set before dispatch runs; it keeps its value after
     * the call returns.
     */
    boolean _include = false;

    /**
     * The request wrapper of the latest dispatch, kept so DispatcherResponse.sendRedirect can
     * resolve relative URLs against it.
     */
    DispatcherRequest _request;

    private PortletApp _portletApp;

    /**
     * Constructor. Construct a dispatcher for a URI (without context path or
     * query).
     * 
     * @param portletApp
     * @param uriInContext
     *            The URI within the context
     * @param pathInContext
     * @param query
     * @throws IllegalStateException
     */
    Dispatcher(PortletApp portletApp, String uriInContext, String pathInContext, String query)
            throws IllegalStateException {
        _portletApp = portletApp;
        _uriInContext = uriInContext;
        _pathInContext = pathInContext;
        _query = query;
    }

    /*
     * @see javax.servlet.RequestDispatcher#include(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse)
     */
    public void include(ServletRequest servletRequest, ServletResponse servletResponse)
            throws ServletException, IOException {
        // The flag is set before dispatch because the wrappers consult it on each call to choose
        // include behaviour.
        _include = true;
        dispatch(servletRequest, servletResponse);
    }

    /*
     * @see javax.servlet.RequestDispatcher#forward(javax.servlet.ServletRequest,
     *      javax.servlet.ServletResponse)
     */
    public void forward(ServletRequest servletRequest, ServletResponse servletResponse)
            throws ServletException, IOException {
        _include = false;
        dispatch(servletRequest, servletResponse);
    }

    /**
     * Dispatch.
     * 
     * @param servletRequest
     * @param servletResponse
     * @throws ServletException
     * @throws IOException
     */
    void dispatch(ServletRequest servletRequest, ServletResponse servletResponse)
            throws ServletException, IOException {
        // The container is expected to put the window's extended state in the request attribute
        // "EWindowState"; a missing attribute counts as not PNULL.
        WindowState estate = (WindowState) servletRequest.getAttribute("EWindowState");
        boolean ispnull = false;
        if (EWindowState.PNULL.equals(estate)) {
            ispnull = true;
        }
        // Both wrappers are built before the servlet runs; _request is replaced on each dispatch,
        // so the latest call wins.
        DispatcherRequest request = new DispatcherRequest(this, (HttpServletRequest) servletRequest);
        DispatcherResponse response = new DispatcherResponse(this, (HttpServletResponse) servletResponse, ispnull);
        _request = request;
        // A forward discards any buffered output.
        if (!_include) {
            servletResponse.resetBuffer();
        }

        // Parameters from the dispatch query are added to the request.
        String query = _query;
        HashMap parameters = null;
        // A null query leaves _parameters null, and the request wrapper then passes every
        // parameter lookup straight to the wrapped request.
        if (query != null) {
            parameters = new HashMap();
            StringUtil.decodeTo(query, parameters);
            request.addParameters(parameters);
        }

        Servlet servlet = (Servlet) _portletApp.getPortletContext().getAttribute(
                SERVLET_INSTANCE);
        // Without a servlet instance nothing can render the JSP, so the error is logged and raised
        // to the caller instead of producing empty output.
        if (servlet == null) {
            log.error("jsp servlet not found!");
            throw new ServletException("jsp servlet not found!");
        }
        // "/" is turned into an empty context path by setPaths. The path in context becomes the
        // servlet path, with no path info.
        request.setPaths("/", _pathInContext, null, query);
        servlet.service(request, response);
    }

    /**
     * @return True if this is a Named dispatcher.
     */
    public boolean isNamed() {
        // True when no path was given, in which case the request wrapper reports the original
        // paths in both modes and shows no include attributes.
        return _pathInContext == null;
    }

    /**
     * Wraps the caller's response for the duration of one dispatch; the guards on each mutator
     * consult the owning Dispatcher's _include flag and the PNULL state captured at construction.
     */
    static class DispatcherResponse extends HttpServletResponseWrapper {
        private final Dispatcher dispatcher;

        private boolean _flushNeeded;

        HttpServletResponse _response;

        /**
         * True when the window was in PNULL state at dispatch, meaning the portlet owns the whole
         * HTTP response and may change headers and status.
         */
        boolean _ispnull = false;

        DispatcherResponse(Dispatcher dispatcher, HttpServletResponse response, boolean ispnull) {
            super(response);
            this.dispatcher = dispatcher;
            _flushNeeded = false;
            this._response = response;
            this._ispnull = ispnull;
        }

        /**
         * @return True if a flush is needed to commit the response.
         */
        boolean isFlushNeeded() {
            return _flushNeeded;
        }

        public void flushBuffer() throws IOException {
            super.flushBuffer();

        }

        public void close() throws IOException {
            // We do NOT close the wrapped response.
        }

        public void setLocale(Locale locale) {
            // Includes must not alter the outer response, and outside PNULL the page around the
            // portlet owns it, so both cases are silently ignored.
            if (dispatcher._include) return;
            if (!_ispnull) return;

            super.setLocale(locale);
        }

        public void sendError(int status, String message) throws IOException {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.sendError(status, message);
        }

        public void sendError(int status) throws IOException {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.sendError(status);
        }

        public void sendRedirect(String url) throws IOException {
            if (dispatcher._include) return;
            if (!_ispnull) return;

            // Only lowercase http:/ and https:/ prefixes count as absolute; anything else is made
            // absolute against the server root of the current request.
            if (!(url.startsWith("http:/") || url.startsWith("https:/"))) {
                StringBuffer buf = dispatcher._request.getRootURL();
                if (url.startsWith("/")) buf.append(StringUtil.canonicalPath(url));
                else
                    buf.append(StringUtil.canonicalPath(StringUtil.addPaths(StringUtil
                            .parentPath(dispatcher._request.getRequestURI()), url)));

                url = buf.toString();
            }
            super.sendRedirect(url);
        }

        public void setDateHeader(String name, long date) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.setDateHeader(name, date);
        }

        public void setHeader(String name, String value) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.setHeader(name, value);
        }

        public void setIntHeader(String name, int value) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.setIntHeader(name, value);
        }

        public void addHeader(String name, String value) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.addHeader(name, value);
        }

        public void addDateHeader(String name, long date) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.addDateHeader(name, date);
        }

        public void addIntHeader(String name, int value) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.addIntHeader(name, value);
        }

        public void setStatus(int status) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.setStatus(status);
        }

        public void setStatus(int status, String message) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.setStatus(status, message);
        }

        public void setContentLength(int len) {
            if (dispatcher._include) return;
            if (!_ispnull) return;
            super.setContentLength(len);
        }

        /**
         * The type is recorded on a wrapped RenderResponseImpl in every mode, so the window learns
         * it even during an include; unlike the other mutators, the forward path here does not
         * check PNULL.
         */
        public void setContentType(String contentType) {
            if (_response instanceof RenderResponseImpl) {
                ((RenderResponseImpl) _response).setContentType(contentType);
            }

            if (dispatcher._include) return;
            super.setContentType(contentType);
        }
    }

    /**
     * Request wrapper for one dispatch; in forward mode for a path dispatcher it reports the paths
     * set by setPaths, otherwise the wrapped request's, and it overlays query parameters and
     * include attributes.
     */
    static class DispatcherRequest extends HttpServletRequestWrapper {
        private final Dispatcher dispatcher;

        String _contextPath;

        String _servletPath;

        String _pathInfo;

        String _query;

        HashMap _parameters;

        HashMap _attributes;

        DispatcherRequest(Dispatcher dispatcher, HttpServletRequest request) {
            super(request);
            this.dispatcher = dispatcher;
        }

        void setPaths(String cp, String sp, String pi, String qs) {
            // A context path of exactly "/" becomes "", so addPaths and getRequestURL do not
            // produce a doubled slash; any other value is kept as given.
            _contextPath = cp.length() == 1 && cp.charAt(0) == '/' ? "" : cp;
            _servletPath = sp;
            _pathInfo = pi;
            _query = qs;
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getRequestURI()
         */
        public String getRequestURI() {
            if (dispatcher._include || dispatcher.isNamed()) {
                return super.getRequestURI();
            }

            // Forward mode reports the dispatch target; since dispatch always passes "/" as
            // context path, this is the target URI joined to an empty context path.
            return StringUtil.addPaths(_contextPath, dispatcher._uriInContext);
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getRequestURL()
         */
        public StringBuffer getRequestURL() {
            if (dispatcher._include || dispatcher.isNamed()) {
                return super.getRequestURL();
            }

            StringBuffer buf = getRootURL();
            if (_contextPath.length() > 0) buf.append(_contextPath);
            buf.append(dispatcher._uriInContext);
            return buf;
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getPathTranslated()
         */
        public String getPathTranslated() {
            // Resolves through the wrapped request's getRealPath, using the dispatcher's path when
            // it has one and otherwise servlet path plus path info.
            return super.getRealPath(getPathInContext());
        }

        String getPathInContext() {
            if (dispatcher._pathInContext != null) return dispatcher._pathInContext;
            return StringUtil.addPaths(getServletPath(), getPathInfo());
        }

        StringBuffer getRootURL() {
            StringBuffer buf = super.getRequestURL();
            int d = 3; // Start after scheme

            for (int i = 0; i < buf.length(); i++) {
                if (buf.charAt(i) == '/' && --d == 0) {
                    buf.setLength(i);
                    break;
                }
            }
            return buf;
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getContextPath()
         */
        public String getContextPath() {
            return (dispatcher._include || dispatcher.isNamed()) ? super.getContextPath()
                    : _contextPath;
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getServletPath()
         */
        public String getServletPath() {
            return (dispatcher._include || dispatcher.isNamed()) ? super.getServletPath()
                    : _servletPath;
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getPathInfo()
         */
        public String getPathInfo() {
            return (dispatcher._include || dispatcher.isNamed()) ? super.getPathInfo() : _pathInfo;
        }

        /*
         * @see javax.servlet.http.HttpServletRequest#getQueryString()
         */
        public String getQueryString() {
            return (dispatcher._include || dispatcher.isNamed()) ? super.getQueryString() : _query;
        }

        /**
         * Stores the map itself rather than copying it, so later changes to the map show through
         * the wrapper.
         */
        void addParameters(HashMap parameters) {
            _parameters = parameters;
        }

        /**
         * Merges the parameter names passed in the query of the forward/include
         * url with those of the wrapped request.
         */
        public Enumeration getParameterNames() {
            if (_parameters == null) return super.getParameterNames();

            // Query names and original names are merged into a set, so a name present in both
            // appears once.
            HashSet set = new HashSet(_parameters.keySet());
            Enumeration e = super.getParameterNames();
            while (e.hasMoreElements())
                set.add(e.nextElement());
            return Collections.enumeration(set);
        }

        /*
         * @see javax.servlet.ServletRequest#getParameter(java.lang.String)
         */
        public String getParameter(String name) {
            if (_parameters == null) {
                return super.getParameter(name);
            }

            // A value from the dispatch query takes precedence over one on the original request;
            // the map's values are cast to String, one per name.
            String value = (String) _parameters.get(name);
            if (value != null) return value;

            return super.getParameter(name);
        }

        /*
         * @see javax.servlet.ServletRequest#getParameterValues(java.lang.String)
         */
        public String[] getParameterValues(String name) {
            if (_parameters == null) {
                return super.getParameterValues(name);
            }

            String value = (String) _parameters.get(name);
            // An overlaid parameter yields exactly one value, hiding any values the original
            // request has under the same name.
            if (value != null) return new String[] { value };

            return super.getParameterValues(name);
        }

        /*
         * @see javax.servlet.ServletRequest#getParameterMap()
         */
        public Map getParameterMap() {
            if (_parameters == null) {
                return super.getParameterMap();
            }

            // Built fresh on each call from the merged names, so the result reflects the overlay
            // but is not backed by the request.
            Map map = new HashMap();
            for (Enumeration e = getParameterNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                map.put(name, getParameterValues(name));
            }
            return map;
        }

        public void setAttribute(String name, Object value) {
            // The five include attributes are kept in this wrapper only, so values set during the
            // dispatch never reach the wrapped request and disappear when it ends.
            if (__managedAttributes.containsKey(name)) {
                if (_attributes == null) _attributes = new HashMap(3);
                _attributes.put(name, value);
            }
            else
                super.setAttribute(name, value);
        }

        public Object getAttribute(String name) {
            // Values explicitly set on the wrapper win over the computed include values below.
            if (_attributes != null && _attributes.containsKey(name)) return _attributes.get(name);

            // During an include through a path dispatcher, the include attributes report the
            // target's paths; for example request_uri is the empty context path joined to the
            // target URI.
            if (dispatcher._include && !dispatcher.isNamed()) {
                // return included values
                if (name.equals(__PATH_INFO)) return _pathInfo;

                if (name.equals(__REQUEST_URI))
                    return StringUtil.addPaths(_contextPath, dispatcher._uriInContext);

                if (name.equals(__SERVLET_PATH)) return _servletPath;

                if (name.equals(__CONTEXT_PATH)) return _contextPath;

                if (name.equals(__QUERY_STRING)) return _query;
            }
            else {
                // Hide the include attributes
                if (name.equals(__PATH_INFO)) return null;
                if (name.equals(__REQUEST_URI)) return null;
                if (name.equals(__SERVLET_PATH)) return null;
                if (name.equals(__CONTEXT_PATH)) return null;
                if (name.equals(__QUERY_STRING)) return null;

            }

            // Only names outside the five include attributes, or include attributes in include
            // mode that matched none of the checks, reach the wrapped request.
            return super.getAttribute(name);

        }

        /**
         * Mirrors getAttribute: the include names are added for a path include and removed
         * otherwise, then any names set locally are added back.
         */
        public Enumeration getAttributeNames() {
            HashSet set = new HashSet();
            Enumeration e = super.getAttributeNames();
            while (e.hasMoreElements())
                set.add(e.nextElement());

            if (dispatcher._include && !dispatcher.isNamed()) {
                // Only do included attributes for servlet dispatch
                set.add(__PATH_INFO);
                set.add(__REQUEST_URI);
                set.add(__SERVLET_PATH);
                set.add(__CONTEXT_PATH);
                set.add(__QUERY_STRING);
            }
            else {
                set.remove(__PATH_INFO);
                set.remove(__REQUEST_URI);
                set.remove(__SERVLET_PATH);
                set.remove(__CONTEXT_PATH);
                set.remove(__QUERY_STRING);
            }

            if (_attributes != null) {
                set.addAll(_attributes.keySet());
            }

            return Collections.enumeration(set);
        }

        /*
         * @see javax.servlet.ServletRequest#getRequestDispatcher(java.lang.String)
         */
        public RequestDispatcher getRequestDispatcher(String uriInContext) {
            // Nested dispatches are resolved by the portlet application's servlet context, not by
            // this class, so they do not see this wrapper's paths.
            return dispatcher._portletApp.getServletContext().getRequestDispatcher(uriInContext);
        }
    }
}
