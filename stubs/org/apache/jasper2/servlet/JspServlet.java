/*
 * Stand-in for org.apache.jasper2.servlet.JspServlet, the JSP engine servlet that the portal
 * creates by name for each portlet package (cantainer/portlet/PortletApp) and that is not served.
 * It hands the JSP work on to the Jasper that Jetty 9.4 gives to web applications
 * (org.eclipse.jetty:apache-jsp, org.apache.jasper.servlet.JspServlet).
 */
package org.apache.jasper2.servlet;

import com.syvatia.newportal.Environment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class JspServlet extends org.apache.jasper.servlet.JspServlet {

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
}
