/*
 * Represents one portlet package. The constructor reads the package's WEB-INF/portlet.xml through
 * a Castor mapping kept under the portal's real path. init() then chooses a class loader and
 * creates a PortletApp for each configured portlet, keyed by portlet name. Lookups see only
 * portlets whose creation succeeded, so getPortlet, getPortletApp and getPortletNameList find
 * nothing until init has run. destroy passes the call on to each created PortletApp.
 */
package com.syvatia.newportal.cantainer;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cantainer.conf.PortletAppData;
import com.syvatia.newportal.cantainer.conf.PortletData;
import com.syvatia.newportal.cantainer.portlet.PortletApp;
import com.syvatia.newportal.cantainer.portlet.PortletClassLoaderFactory;
import com.syvatia.newportal.util.CastorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.portlet.Portlet;

import org.apache.log4j.Category;

public class PortletApplication {
    private static Category log = Category.getInstance(PortletApplication.class);
    
    static String PORTLET_CONFIG = "/WEB-INF/portlet.xml";

    static String PORTLET_MAPPING = "/WEB-INF/conf/portlet-mapping.xml";

    private String _packageName;

    private String _path;
    
    private String _realPath;

    private Map _portletApps = new HashMap();

    private PortletAppData _portletAppData;
    
    private ClassLoader _classLoader;

    public PortletApplication(String pname, String path) throws PortletInitException {
        this._packageName = pname;
        this._path = path;
        this._realPath = Environment.getInstance().getRealPath();
        // The portlet file comes from the package path and the mapping from the portal's own path;
        // for example, path /portletapps/demo reads /portletapps/demo/WEB-INF/portlet.xml.
        String portletFile = path + PORTLET_CONFIG;
        String mappingFile = _realPath + PORTLET_MAPPING;
        try {
            this._portletAppData = (PortletAppData) CastorUtil.getObjectFromXML(
                    mappingFile, portletFile);
        } catch (Exception e) {
            // Any parse failure is wrapped together with the file name and the cause's message.
            throw new PortletInitException("init portlet config file '"
                    + portletFile + "' error!!\r\n" + e.getMessage(), e);
        }

        if (_portletAppData == null)
            throw new PortletInitException("_portletAppData is null!!!");
    }

    public void init() throws PortletInitException {
        log.info("initializing portlet package '" + this._packageName + "'.");
        Vector portletDatas = _portletAppData.getPortlets();
        if (portletDatas == null)
            throw new PortletInitException("portletDatas is null!!!");
        //声明实例化class的 classloader
        if("/".equals(_packageName)) {
			// 默认包，使用tomCat的classloader
        	_classLoader=Thread.currentThread().getContextClassLoader();
        	// Falls back to this class's loader when the thread has no context loader.
        	if(_classLoader==null)
				_classLoader=this.getClass().getClassLoader();
        }
        else {
			// portletapps包，使用portlet容器的classloader
            File unpacked = new File(_path+"/WEB-INF/classes");
            File packed = new File(_path+"/WEB-INF/lib");
            File unpacked2 = new File(_realPath+"/WEB-INF/classes");
            File packed2 = new File(_realPath+"/WEB-INF/lib");
            
        	ClassLoader parent=Thread.currentThread().getContextClassLoader();
        	if(parent==null)
				parent=this.getClass().getClassLoader();
        	try {
                // Passes the package's and the portal's classes directories, then their lib
                // directories, with the context loader or this class's loader as parent; any
                // failure aborts init.
                _classLoader=PortletClassLoaderFactory.createClassLoader(new File[]{unpacked,unpacked2},new File[]{packed,packed2},parent);
               
            } catch (Exception e) {
		    	throw new PortletInitException(e);
            }
        }
        // 获得portlet的实例
        Iterator it = portletDatas.iterator();
        while (it.hasNext()) {
            try {
                PortletApp portletApp = new PortletApp((PortletData) it
                        .next(), _packageName, this._path,_classLoader);
                // If two portlets share a name, the later one replaces the earlier one in the map.
                _portletApps.put(portletApp.getPortletName(), portletApp);
            } catch (PortletInitException e) {
                // A portlet that fails to start is logged and left out, and the rest of the
                // package still loads.
                log.error(e.getMessage(),e);
                // continue next parsing.
            }
        }

    }

    public void destroy() {
        Iterator it = this._portletApps.keySet().iterator();
        log.info("destroy portlet package '" + this._packageName + "'");
        while (it.hasNext()) {
            String name = (String) it.next();
            PortletApp portletApp = (PortletApp) _portletApps.get(name);
            // Entries are not removed, so lookups still return the destroyed portlets afterwards.
            portletApp.destroy();
        }
    }

    public Portlet getPortlet(String name) {
        PortletApp portletApp = (PortletApp) _portletApps.get(name);
        if (portletApp == null)
            return null;
        return portletApp.getPortlet();
    }

    public PortletApp getPortletApp(String name) {
        return (PortletApp)_portletApps.get(name);
    }

    public PortletData getPortletData(String name) {
        // Reads the parsed configuration rather than the created portlets, so it does not depend
        // on init.
        return _portletAppData.getPortletData(name);
    }

    public List getPortletNameList() {
        List plist=new ArrayList();
        // Copies the names of the created portlets; the HashMap gives them no fixed order.
        Iterator it=this._portletApps.keySet().iterator();
        while(it.hasNext()){
            plist.add(it.next());
        }
        return plist;
    }
}
