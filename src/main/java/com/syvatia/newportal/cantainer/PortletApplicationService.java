/*
 * Declares the lifecycle-managed service that looks up portlets, their PortletApplication packages
 * and PortletApp wrappers by name. It also exposes the PortalContext, lists package names, and
 * installs or uninstalls a package by name, either of which may throw PortalException.
 */
package com.syvatia.newportal.cantainer;

import com.syvatia.newportal.cantainer.portlet.PortletApp;
import com.syvatia.newportal.services.LifecycleService;
import com.syvatia.newportal.util.PortalException;

import java.util.List;

import javax.portlet.PortalContext;
import javax.portlet.Portlet;

public interface PortletApplicationService extends LifecycleService {
    /**
     * 获得某个具体的portlet实例
     */
    public Portlet getPortlet(String name);

    public PortletApplication getPortletApplication(String name);
    
    public PortletApp getPortletApp(String name);
    
    public PortalContext getPortalContext();

    /**
     * 返回所有portletApp名的list
     */
    public List getPackageNameList();
    
    public void InstallPackage(String name) throws PortalException;
    
    public void UninstallPackage(String name) throws PortalException;

}
