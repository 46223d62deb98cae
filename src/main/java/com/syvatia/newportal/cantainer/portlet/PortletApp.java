/*
 * Wraps one portlet instance together with the configuration, contexts and class loader it runs
 * under. The constructor builds the portlet config and context. For the root package "/" it then
 * borrows the global servlet config and context; for any other package it creates per-package ones
 * by reflection, plus a JSP servlet. Finally it loads, instantiates and initializes the portlet
 * class. Each later call into the portlet (processAction, render, destroy) sets the thread context
 * class loader to the package loader and restores the previous one in a finally block. Supported
 * content types and modes are read from the supports entries of the PortletData.
 */
package com.syvatia.newportal.cantainer.portlet;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cantainer.PortletInitException;
import com.syvatia.newportal.cantainer.conf.PortletData;
import com.syvatia.newportal.cantainer.conf.SupportsData;
import com.syvatia.newportal.cantainer.portlet.impl.PortletConfigImpl;
import com.syvatia.newportal.cantainer.portlet.impl.PortletContextImpl;
import com.syvatia.newportal.cantainer.portlet.jsp.Dispatcher;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Category;

public class PortletApp {

    private static Category log = Category.getInstance(PortletApp.class);

    private String _portletName;
    private Portlet _portlet;
    private PortletConfig _portletConfig;
    private PortletContext _portletContext;
    private ServletConfig _servletConfig;
    private ServletContext _servletContext;

    /**
     * "/" marks the root package, which shares the global servlet config and context instead of
     * getting its own.
     */
    private String _packageName;
    /**
     * Base directory of the package; the JSP work directory is created under it.
     */
    private String _path;
    private PortletData _portletData;

    /**
     * Loader for the package's classes. It is installed as the thread context class loader during
     * construction and around every call into the portlet.
     */
    private ClassLoader _classLoader;
    //ContentTypes
    private Vector contentTypes;

    /**
     * Any failure to create the per-package servlet objects, or to load, instantiate or initialize
     * the portlet, is thrown as PortletInitException; the JSP servlet setup alone only logs its
     * errors. The fields are assigned first because the config and context built below both
     * receive this object.
     */
    public PortletApp(PortletData data, String packageName, String path, ClassLoader classLoader)
        throws PortletInitException {
        //copy portletdata
        _portletName = data.getPortletName();
        _packageName = packageName;
        _path = path;
        _portletData = data;
        _classLoader = classLoader;

        // Saved so that the finally block can put the caller's context loader back even when
        // initialization throws.
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(_classLoader);

            //set portletconfig 
            _portletConfig = new PortletConfigImpl(this, _portletData);
            _portletContext = new PortletContextImpl(this);

            // Root package: reuse the servlet config and context held by the global Environment,
            // and set up no JSP servlet.
            if ("/".equals(_packageName)) {
                _servletConfig = Environment.getInstance().getServletConfig();
                _servletContext = Environment.getInstance().getServletContext();
            } else {
                try {
                    // Loaded by name through the package loader, so the package's copy of these
                    // classes is used. A reflection failure aborts with PortletInitException.
                    Class configClass =
                        _classLoader.loadClass("com.syvatia.newportal.cantainer.portlet.jsp.PortletServletConfigImpl");
                    Class contextClass =
                        _classLoader.loadClass("com.syvatia.newportal.cantainer.portlet.jsp.PortletServletContextImpl");

                    Class[] configParamTypes = {PortletApp.class};
                    Class[] contextParamTypes = {PortletApp.class};
                    Object[] configParams = {this};
                    Object[] contextParams = {this};

                    // Both implementations must expose a public constructor taking a PortletApp,
                    // and this object is passed to it.
                    Constructor configConstructor = configClass.getConstructor(configParamTypes);
                    Constructor contextConstructor = contextClass.getConstructor(contextParamTypes);
                    _servletConfig = (ServletConfig) configConstructor.newInstance(configParams);
                    _servletContext = (ServletContext) contextConstructor.newInstance(contextParams);
                } catch (ClassNotFoundException e) {
                    throw new PortletInitException(e.toString(), e);
                } catch (NoSuchMethodException e) {
                    throw new PortletInitException(e.toString(), e);
                } catch (IllegalArgumentException e) {
                    throw new PortletInitException(e.toString(), e);
                } catch (InstantiationException e) {
                    throw new PortletInitException(e.toString(), e);
                } catch (IllegalAccessException e) {
                    throw new PortletInitException(e.toString(), e);
                } catch (InvocationTargetException e) {
                    throw new PortletInitException(e.toString(), e);
                }
                // For example, a path of /opt/pkg gives /opt/pkg/WEB-INF/work/; mkdirs also
                // creates any missing parent directories.
                File tmpDir = new File(_path + "/WEB-INF/work/");
                if (!tmpDir.exists()) {
                    tmpDir.mkdirs();
                }
                // Stored under the Dispatcher.__TMP_DIR key of the package's own servlet context.
                _servletContext.setAttribute(Dispatcher.__TMP_DIR, tmpDir);

                Servlet jspServlet = null;
                try {
                    //jspservlet
                    String jspServletClassname = "org.apache.jasper2.servlet.JspServlet";
                    // Loaded through the package loader and initialized with the package's servlet
                    // config, so it works against this package's servlet context.
                    jspServlet = (Servlet) _classLoader.loadClass(jspServletClassname).newInstance();
                    jspServlet.init(_servletConfig);

                } catch (Exception e) {
                    // A failure here is logged and not rethrown. Construction goes on, and
                    // jspServlet stays null or holds an instance whose init failed.
                    log.error(e.getMessage(), e);
                    e.printStackTrace();
                }

                // Stored even when null, so readers of Dispatcher.SERVLET_INSTANCE must cope with
                // a missing servlet.
                _portletContext.setAttribute(Dispatcher.SERVLET_INSTANCE, jspServlet);
            }

            // The portlet class name from the PortletData is resolved with the package loader, not
            // with this class's own loader.
            String className = _portletData.getClassName();

            //initialize portlet
            Class cls;
            try {
                cls = _classLoader.loadClass(className);
            } catch (java.lang.ClassNotFoundException e) {
                throw new PortletInitException("portlet class '" + className + "' not found!", e);
            }

            Object portletObject;
            try {
                // Class.newInstance needs an accessible no-argument constructor; an exception
                // thrown by that constructor itself propagates unwrapped.
                portletObject = cls.newInstance();
            } catch (InstantiationException e) {
                throw new PortletInitException(e);
            } catch (IllegalAccessException e) {
                throw new PortletInitException(e);
            }
            // The check comes after instantiation, so a non-portlet class has already run its
            // constructor before it is rejected.
            if (!(portletObject instanceof Portlet)) {
                throw new PortletInitException("Class " + className + " is not portlet");
            }

            _portlet = (Portlet) portletObject;
            log.info("initializing portlet " + _portletName);
            try {
                // init receives the config built above; a PortletException is wrapped together
                // with the portlet name and its message.
                _portlet.init(_portletConfig);
            } catch (PortletException e) {
                e.printStackTrace();
                throw new PortletInitException(
                    "portlet '" + _portletName + "' init error!\n " + e.getMessage() + "\n",
                    e);
            }
        } finally {
            // Restores the caller's loader on both normal and exceptional exit.
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    public String getPortletName() {
        return _portletName;
    }

    public PortletConfig getPortletConfig() {
        return _portletConfig;
    }

    public PortletContext getPortletContext() {
        return _portletContext;
    }

    public ServletConfig getServletConfig() {
        return _servletConfig;
    }

    public ServletContext getServletContext() {
        return _servletContext;
    }

    public void setPortletName(String name) {
        _portletName = name;
    }

    public void setPortletConfig(PortletConfig config) {
        this._portletConfig = config;
    }

    public void setPortletContext(PortletContext context) {
        this._portletContext = context;
    }

    public void setServletConfig(ServletConfig config) {
        this._servletConfig = config;
    }

    public void setServletContext(ServletContext context) {
        this._servletContext = context;
    }

    public ClassLoader getClassLoader() {
        return _classLoader;
    }

    /**
     * A new loader only affects later context-loader swaps; the portlet class already loaded keeps
     * the loader that defined it.
     */
    public void setClassLoader(ClassLoader loader) {
        this._classLoader = loader;
    }

    public String getPackageName() {
        return _packageName;
    }

    public void setPackageName(String name) {
        this._packageName = name;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        this._path = path;
    }

    public Portlet getPortlet() {
        return _portlet;
    }

    public void setPortlet(Portlet portlet) {
        this._portlet = portlet;
    }

    /**
     * Sets the package loader as the context loader while the portlet's destroy runs, then
     * restores the caller's loader.
     */
    public void destroy() {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(_classLoader);

            log.info("destroy portlet '" + _portletName + "'.");
            _portlet.destroy();
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    /**
     * Uses the same loader swap as render. Exceptions from the portlet pass through unchanged
     * after the loader is restored.
     */
    public void processAction(ActionRequest request, ActionResponse response)
        throws PortletException, IOException {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(_classLoader);

            _portlet.processAction(request, response);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    /**
     * Runs the portlet's render with the package loader as the context loader, so lookups made
     * through the context loader go to the package loader.
     */
    public void render(RenderRequest request, RenderResponse response)
        throws PortletException, IOException {
        ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(_classLoader);

            _portlet.render(request, response);
        } finally {
            Thread.currentThread().setContextClassLoader(oldClassLoader);
        }
    }

    public PortletData getPortletData() {
        return _portletData;
    }

    public void setPortletData(PortletData data) {
        this._portletData = data;
    }

    /**
     * Builds the list once and caches it in contentTypes, so later calls, even after
     * setPortletData, return the cached list. With no supports entries configured the list is just
     * text/html. Otherwise it holds each entry's MIME type in order, duplicates included.
     */
    public Enumeration getResponseContentTypes() {
        if (contentTypes != null) {
            return contentTypes.elements();
        }

        Vector supports = _portletData.getSupports();
        if (supports == null) {
            //返回默认值：
            contentTypes = new Vector();
            contentTypes.add("text/html");
            return contentTypes.elements();
        } else {
            contentTypes = new Vector();
            for (Iterator it = supports.iterator(); it.hasNext(); ) {
                SupportsData sd = (SupportsData) it.next();
                contentTypes.add(sd.getMimeType());
            }
        }

        return contentTypes.elements();
    }

    /**
     * Returns true when a supports entry whose MIME type equals mimeType, ignoring case, lists a
     * mode string that equals mode once wrapped in a PortletMode. For example, with an entry
     * text/html listing view and edit, ("TEXT/HTML", PortletMode.EDIT) gives true. A null
     * mimeType, or no supports at all, gives false.
     */
    public boolean isSupportedPortletMode(String mimeType, PortletMode mode) {
        if (mimeType == null) {
            return false;
        }

        Vector v = _portletData.getSupports();
        if (v == null) { //未指定支持的mode,则默认不支持任何mode
            return false;
        }
        // Entries are scanned in order. A matching entry whose modes miss the mode lets the scan
        // go on to later entries.
        for (Iterator it = v.iterator(); it.hasNext(); ) {
            SupportsData sd = (SupportsData) it.next();

            if (mimeType.equalsIgnoreCase(sd.getMimeType())) {
                Vector pms = sd.getPortletModes();
                // A matching entry without a mode list ends the search with false, even if a later
                // entry for the same MIME type lists the mode.
                if (pms == null) {
                    //没有指定
                    return false;
                }

                for (Iterator iit = pms.iterator(); iit.hasNext(); ) {
                    String ms = (String) iit.next();
                    if (new PortletMode(ms).equals(mode)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }
}
