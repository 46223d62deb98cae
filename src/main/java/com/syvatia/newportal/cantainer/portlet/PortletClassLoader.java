package com.syvatia.newportal.cantainer.portlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * A URLClassLoader over the package's repositories. Classes load with URLClassLoader's usual
 * parent-first delegation, and setDelegate has no effect.
 */
public class PortletClassLoader extends URLClassLoader implements Serializable {
    // ---------------------------------------------------------- Attributes

    private static Category log = Category.getInstance(PortletClassLoader.class.getName());

    private boolean _java2compliant = false;

    /**
     * The parent class loader.
     */
    private ClassLoader _parent;

    /**
     * The permissions of this class loader.
     */

    private PermissionCollection _permissions;

    private String _urlClassPath = ""; //for debug

    /**
     * File class path
     */
    private String _fileClassPath;

    private boolean _fileClassPathWarning = false;

    // ----------------------------------------------------------- Constructors

    public PortletClassLoader(String[] repositories) {
        // Without an explicit parent, URLClassLoader uses the system class loader, which is
        // recorded in _parent.
        super(convert(repositories));
        _parent = getParent();
    }

    /**
     * Constructor.
     *
     * @param parent Parent for the loader.
     */
    public PortletClassLoader(ClassLoader parent) {
        super(new URL[0], parent);

        _parent = getParent();
    }

    /**
     * Constructor.
     *
     * @param repositories URLs to be searched for classes and resources.
     * @param parent Parent for the loader.
     */
    public PortletClassLoader(String[] repositories, ClassLoader parent) {
        // The second convert result only feeds the debug string. For example, "file:/a/lib/" and
        // "file:/a/classes/" give "/a/lib/,/a/classes/".
        super(convert(repositories), parent);

        _parent = parent;
        URL[] urls = convert(repositories);
        if (urls != null) {
            StringBuffer out = new StringBuffer();
            for (int i = 0; i < urls.length; i++) {
                if (i > 0) {
                    out.append(",");
                }
                out.append(urls[i].getPath());
            }

            _urlClassPath = out.toString();
        }
    }

    // ----------------------------------------------------------- Protected Class Methods

    /**
     * Converts a String[] into an URL[] for super's constructor.
     */
    protected static URL[] convert(String[] input) {
        return convert(input, null);
    }

    /**
     * Converts a String[] into an URL[] with specified URLStreamHandlerFactory for super's constructor.
     * IMPORTANT NOTE: This class loader only passes URL (as String) for internal processing,
     * which the super class will interpret to possible UnkownProtocolException. By passing URLStreamHandlerFactory
     * it will stop protocol parsing from the super class.
     */
    protected static URL[] convert(String[] input, URLStreamHandlerFactory factory) {
        // The result always has input's length, so input must not be null. A malformed entry
        // becomes null at the same index.
        URLStreamHandler streamHandler = null;
        URL[] url = new URL[input.length];
        for (int i = 0; i < url.length; i++) {
            try {
                String protocol = parseProtocol(input[i]);
                if (factory != null) {
                    // With a factory, the handler is chosen by the prefix from parseProtocol.
                    // Without one, URL uses its default handlers, so an unknown protocol lands in
                    // the catch and yields null.
                    streamHandler = factory.createURLStreamHandler(protocol);
                } else {
                    streamHandler = null;
                }
                url[i] = new URL(null, input[i], streamHandler);
            } catch (MalformedURLException me) {
                url[i] = null;
            }
        }
        return url;
    }

    /**
     * This method does simple parsing to determine protocol level of the passed in URL (as String) 
     */
    protected static String parseProtocol(String spec) {
        // For example, "jar:file:/x.jar!/" gives "jar", while null, "abc" and ":abc" give "".
        if (spec == null) {
            return "";
        } else {
            int pos = spec.indexOf(':');
            return (pos <= 0) ? "" : spec.substring(0, pos).trim();
        }
    }

    // ----------------------------------------------------------- Protected Methods

    /**
     * The delegation setting is ignored.
     */
    public void setDelegate(boolean delegate) {
    }

    public String toString() {
        return "com.syvatia.newportal.cantainer.portlet.PortletClassLoader(" + _urlClassPath + ") / "
            + _parent.toString();
    }

    // ----------------------------------------------------------- Public Methods

    /**
     * Finds permissions for the given code source.
     *
     * @param cs Code source.
     */
    public PermissionCollection _getPermissions(CodeSource cs) {
        try {
            throw new Exception("**************************************************");
        } catch (Exception e) {
            e.printStackTrace();
        }
        PermissionCollection pc = (_permissions == null ? super.getPermissions(cs) : _permissions);
        log.debug("loader.getPermissions(" + cs + ")=" + pc);
        return pc;
    }

    /**
     * Loads a class using the parent class loader. 
     *
     * @param name Class name.
     */
    public synchronized Class loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, false);
    }

    /**
     * Loads a class using the parent class loader.
     *
     * @param name Class name.
     * @param resolve <I>true</I> if all classes upon which this class depends
     *        must also be loaded.
     */
    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        return super.loadClass(name, resolve);
    }

    /**
     * Finds a resource.
     *
     * @param name Resource name.
     */
    public synchronized URL _getResource(String name) {
        URL url = null;
        boolean tried_parent = false;

        if (_java2compliant || isSystemPath(name)) {
            tried_parent = true;
            url = _parent.getResource(name);
        }
        if (url == null) {
            url = findResource(name);

            if (url == null) {
                if (name.startsWith("/")) {
                    url = findResource(name.substring(1));
                }
            }
        }

        if (url == null && (!tried_parent)) {
            url = _parent.getResource(name);
        }
        return url;
    }

    /**
     * Matches dotted and slashed forms, with or without a leading slash, for example
     * "javax.servlet.Http" or "/org/w3c/dom/Node.class".
     */
    public boolean isSystemPath(String name) {
        return (name.startsWith("java.") || name.startsWith("javax.servlet.") || name.startsWith("javax.xml.")
            || name.startsWith("org.xml.") || name.startsWith("org.w3c.") || name.startsWith("java/")
            || name.startsWith("javax/servlet/") || name.startsWith("javax/xml/") || name.startsWith("org/xml/")
            || name.startsWith("org/w3c/") || name.startsWith("/java/") || name.startsWith("/javax/servlet/")
            || name.startsWith("/javax/xml/") || name.startsWith("/org/xml/") || name.startsWith("/org/w3c/"));
    }

    public InputStream _getResourceAsStream(String name) {

        //DEBUG UTF-8 to GB2312
        //uwt nls file: nls/Text_zh_CN.properties is read as UTF-8, re-decoded as GB2312 and dumped
        log.debug("#########:" + name);

        // Uses the inherited getResource, not _getResource.
        URL url = getResource(name);
        Properties props;

        // For this one file (any case) the content is read as UTF-8, re-decoded as GB2312 and
        // listed to standard output for inspection. The stream returned below is opened fresh and
        // does not depend on this block.
        if ("nls/Text_zh_CN.properties".equalsIgnoreCase(name)) {

            if (url != null) {
                props = new Properties();
                try {
                    StringBuffer sb = new StringBuffer();
                    InputStreamReader r = new InputStreamReader(url.openStream(), "UTF-8");

                    char b[] = new char[1024];
                    int n = 0;

                    while (true) {
                        n = r.read(b);
                        // read returns -1 at end of stream. A count of 0 also stops the loop.
                        if (n < 1) {
                            break;
                        }
                        sb.append(b, 0, n);

                    }
                    r.close();
                    log.debug(sb.toString());

                    InputStream ss = new ByteArrayInputStream(new String(sb.toString().getBytes("UTF-8"), "GB2312").getBytes());

                    props.load(ss);
                    props.list(System.out);

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        try {
            // An I/O error while opening gives null, the same as a missing resource.
            return (url != null ? url.openStream() : null);
        } catch (IOException ioe) {
        }
        return null;
    }
}
