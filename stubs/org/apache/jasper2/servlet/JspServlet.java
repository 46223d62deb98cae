/*
 * Stand-in for org.apache.jasper2.servlet.JspServlet, the JSP engine servlet that the portal
 * creates by name for each portlet package (cantainer/portlet/PortletApp) and that is not served.
 * It hands the JSP work on to the Jasper that Jetty 9.4 gives to web applications
 * (org.eclipse.jetty:apache-jsp, org.apache.jasper.servlet.JspServlet).
 */
package org.apache.jasper2.servlet;

import com.syvatia.newportal.Environment;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class JspServlet extends org.apache.jasper.servlet.JspServlet {

    private static final String INCLUDE_SERVLET_PATH = "javax.servlet.include.servlet_path";

    private static final String INCLUDE_PATH_INFO = "javax.servlet.include.path_info";

    /**
     * Jasper is given the package's servlet context behind a proxy: methods that context lacks
     * (the Servlet 3.x ones) and attributes it does not hold (such as the InstanceManager and the
     * TLD cache) come from the portal's own servlet context, and getClassLoader answers the
     * package's class loader (the thread's context loader while PortletApp initialises this).
     */
    public void init(final ServletConfig config) throws ServletException {
        final ServletContext packageContext = config.getServletContext();
        final ServletContext portalContext = Environment.getInstance().getServletContext();
        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(
            ServletContext.class.getClassLoader(), new Class[] {ServletContext.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (m.getDeclaringClass() == Object.class) {
                        return "equals".equals(m.getName()) ? Boolean.valueOf(proxy == args[0])
                            : "hashCode".equals(m.getName()) ? new Integer(System.identityHashCode(proxy))
                            : packageContext.toString();
                    }
                    if ("getClassLoader".equals(m.getName())) {
                        return loader;
                    }
                    Object target = packageContext.getClass().getMethod(m.getName(),
                        m.getParameterTypes()).getDeclaringClass().isInterface() ? portalContext : packageContext;
                    try {
                        Object result = m.invoke(target, args);
                        if (result == null && "getAttribute".equals(m.getName())) {
                            result = portalContext.getAttribute((String) args[0]);
                        }
                        return result;
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                }
            });
        super.init(new ServletConfig() {
            public String getServletName() {
                return config.getServletName();
            }

            public ServletContext getServletContext() {
                return context;
            }

            public String getInitParameter(String name) {
                return config.getInitParameter(name);
            }

            public Enumeration getInitParameterNames() {
                return config.getInitParameterNames();
            }
        });
    }

    /**
     * The portal's Dispatcher passes the JSP path twice, as servlet path and as path info (and so
     * in the javax.servlet.include.* attributes); Jasper would join the two. The JSP path given to
     * Jasper is the path info (the decoded path in context), with no path info.
     */
    public void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        super.service(new HttpServletRequestWrapper(request) {
            public String getServletPath() {
                String path = super.getPathInfo();
                return path != null ? path : super.getServletPath();
            }

            public String getPathInfo() {
                return null;
            }

            public Object getAttribute(String name) {
                if (INCLUDE_PATH_INFO.equals(name)) {
                    return null;
                }
                if (INCLUDE_SERVLET_PATH.equals(name) && super.getAttribute(INCLUDE_PATH_INFO) != null) {
                    return super.getAttribute(INCLUDE_PATH_INFO);
                }
                return super.getAttribute(name);
            }
        }, response);
    }
}
