/*
 * Keeps a registry of portlet applications keyed by package name and answers lookups of portlets
 * and their descriptors by full portlet name. init creates the portal context, registers the root
 * application under "/" at the real path, deploys any .war files in the deploy directory with a
 * translator that prefixes the real path, and then installs each visible subdirectory of that
 * directory as a package. Lookups split a full name into package and portlet names through
 * PortletIdentifier, find the application by package, and delegate to it. UninstallPackage and
 * destroy release applications by calling their destroy method.
 */
package com.syvatia.newportal.cantainer.impl;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cantainer.Deployment;
import com.syvatia.newportal.cantainer.PortletApplication;
import com.syvatia.newportal.cantainer.PortletApplicationService;
import com.syvatia.newportal.cantainer.PortletContainerConstants;
import com.syvatia.newportal.cantainer.PortletInitException;
import com.syvatia.newportal.cantainer.portlet.PortletApp;
import com.syvatia.newportal.cantainer.portlet.PortletIdentifier;
import com.syvatia.newportal.cantainer.portlet.impl.PortalContextImpl;
import com.syvatia.newportal.util.PortalException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.Portlet;
import javax.portlet.PortletException;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

public class PortletApplicationServiceImpl implements PortletApplicationService {
    private static Category log = Category.getInstance(PortletApplicationServiceImpl.class);
    /**
     * Maps package name to PortletApplication; a Hashtable, so single get, put and remove calls
     * are synchronized.
     */
    private Map _portletApplications;
    private PortalContext _portalContext;
    /**
     * Set at the very start of init, so isInit reports true even if loading later fails.
     */
    private boolean isinit = false;

    public PortletApplicationServiceImpl() {
        _portletApplications = new Hashtable();
    }

    public void init() {
        isinit = true;
        _portalContext = new PortalContextImpl();
        PortletApplication portletApplication = null;
        // Register the root portlet application
        try {
            // A failing root application is only logged; init still goes on to deploy and install
            // the packages.
            portletApplication = new PortletApplication("/", Environment.getInstance().getRealPath());
            portletApplication.init();
            _portletApplications.put("/", portletApplication);
        } catch (PortletInitException e1) {
            log.error(e1.getMessage(), e1);
        }
        Deployment.PathTranslator pathTranslation = new PathTranslatorImpl(Environment.getInstance().getRealPath());
        File deployableDir = new File(Environment.getInstance().getRealPath() + PortletContainerConstants.DEPLOY_DIR);
        log.debug("deploy path:" + deployableDir.getPath());
        // listFiles returns null when the deploy path does not exist or is not a directory, which
        // is why both scans check for null.
        File[] nonDeployedWars = deployableDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".war");
            }
        });
        log.debug("portlet wars:" + nonDeployedWars);
        if (nonDeployedWars != null) {
            try {
                // Any deployment exception is printed and init continues with the directory scan,
                // so one bad archive does not stop the packages from installing.
                Deployment.deploy(nonDeployedWars, pathTranslation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (PortletException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        File[] nonDeployedDirs = deployableDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                // Hidden directories are skipped; each remaining directory name becomes a package
                // name.
                return file.isDirectory() && !file.isHidden();
            }
        });
        if (nonDeployedDirs != null) {
            // install each package directory
            for(int i=0; i<nonDeployedDirs.length; i++) {
                File dir = nonDeployedDirs[i];
                String packageName = dir.getName();
                try{
                    // A failing package does not stop the loop, so the other packages still
                    // install.
                    InstallPackage(packageName);
                }catch(PortalException e){
                    // already logged by InstallPackage
                }
            }
        }
    }

    /**
     * 安装Package
     */
    public void InstallPackage(String packageName) throws PortalException {
        try {
            // The package directory is the real path plus the deploy directory plus "/" and the
            // package name, e.g. package "news" resolves to realPath + DEPLOY_DIR + "/news".
            PortletApplication portletApplication = new PortletApplication(packageName,
                    Environment.getInstance().getRealPath() + PortletContainerConstants.DEPLOY_DIR + "/" + packageName);
            portletApplication.init();
            // An existing entry with the same name is replaced by put.
            _portletApplications.put(packageName, portletApplication);
        } catch (Throwable e) {
            log.error("install package '" + packageName + "' error!!!", e);
            throw new PortalException("install package '" + packageName + "' error!!!\r\n" + e.getMessage(), e);
        }
    }

    public void UninstallPackage(String packageName) throws PortalException {
        PortletApplication portletApplication = (PortletApplication) _portletApplications.get(packageName);
        if (portletApplication == null) {
            throw (new PortalException("package '" + packageName + "' not found!"));
        } else {
            // The entry is removed before destroy runs, so lookups no longer find the application
            // while it shuts down.
            _portletApplications.remove(packageName);
            portletApplication.destroy();
        }
    }

    public void destroy() {
        // Entries are destroyed in the table's key order, which is unspecified, and they stay in
        // the map afterwards.
        for (Iterator it = _portletApplications.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            PortletApplication pa = (PortletApplication) _portletApplications.get(name);
            pa.destroy();
        }
    }

    class PathTranslatorImpl implements Deployment.PathTranslator {

        String rpath;

        public PathTranslatorImpl(String _rpath) {
            rpath = _rpath;
        }

        public String translate(String path) {
            // Joins the root and the relative path with a slash, e.g. "/srv/portal" and
            // "deploy/news" give "/srv/portal/deploy/news".
            return new StringBuffer(rpath).append("/").append(path).toString();
        }

    }

    public List listPackage() {
        return null;
    }

    public Portlet getPortlet(String portletName) {
        if (portletName == null)
            return null;
        // The full name is parsed into package and portlet parts; a null name or an unregistered
        // package gives null instead of an exception.
        PortletIdentifier portletId = PortletIdentifier.createFromFullName(portletName);
        PortletApplication pa = getPortletApplication(portletId.getPackageName());
        if (pa == null)
            return null;
        return pa.getPortlet(portletId.getPortletName());
    }

    public PortletApplication getPortletApplication(String packageName) {
        return (PortletApplication) _portletApplications.get(packageName);
    }

    public PortletApp getPortletApp(String portletName) {
        if (portletName == null)
            return null;
        PortletIdentifier portletId = PortletIdentifier.createFromFullName(portletName);
        PortletApplication pa = getPortletApplication(portletId.getPackageName());
        if (pa == null)
            return null;
        // Same resolution as getPortlet, but returns the application's descriptor object for the
        // portlet rather than the portlet instance.
        return pa.getPortletApp(portletId.getPortletName());
    }

    public PortalContext getPortalContext() {
        return _portalContext;
    }

    public List getPackageNameList() {
        // Builds a new list of the current package names, so later installs or uninstalls do not
        // change a list already returned; the order follows the table's iteration order.
        List plist = new ArrayList(30);
        for (Iterator it=_portletApplications.keySet().iterator(); it.hasNext();) {
            plist.add(it.next());
        }
        return plist;
    }

    public boolean isInit() {
        return isinit;
    }

}
