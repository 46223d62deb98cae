/*
 * Holds the portal's portlet entity list in memory and reads and writes it as portlets.xml under
 * the web application's WEB-INF/conf directory, with CastorUtil and a mapping file. init loads the
 * list and destroy saves it. Between those calls, getPortletEntity, addPortletEntity and
 * deletePortletEntity all work on the shared portletEntitysData field. Only deletePortletEntity
 * writes to disk straight away; an added entity stays in memory until save or destroy runs. Every
 * lookup is a linear scan of the portlets Vector, comparing ids.
 */
package com.syvatia.newportal.portlet;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.portlet.conf.PortletEntitysData;
import com.syvatia.newportal.util.CastorUtil;
import com.syvatia.newportal.util.PortalException;

import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Category;

public class PortletEntityServiceImpl implements PortletEntityService {
    private static Category log = Category.getInstance(PortletEntityServiceImpl.class);
    /**
     * Stays null until a load succeeds or addPortletEntity creates it; the lookup and delete
     * methods treat null as an empty list.
     */
    private PortletEntitysData portletEntitysData = null;
    /**
     * Set by init before it loads, so it is true even when that load failed.
     */
    private boolean isinit = false;
    public void sync() throws PortalException {


    }
    public void load() throws PortalException {
        log.debug("load portlets.xml......");
        String realpath = Environment.getInstance().getRealPath();
        String cfilename = realpath+"/WEB-INF/conf/portlets.xml";
        String mapfile = realpath + "/WEB-INF/conf/portletentity-mapping.xml";
        Iterator it;
        try {
        	// If parsing throws, the assignment never happens and the list loaded earlier is kept.
        	portletEntitysData = (PortletEntitysData)CastorUtil.getObjectFromXML(mapfile,cfilename);
        }
        catch(Exception e1) {
        	log.error(e1.getMessage(),e1);
            throw new PortalException("load portlets.xml config error!",e1);
        }      
        // A file with no portlets element simply leaves nothing to log.
        if (portletEntitysData == null||portletEntitysData.getPortlets()==null)
           return;
        it = portletEntitysData.getPortlets().iterator();
        while (it.hasNext()){
            PortletEntityData pe = (PortletEntityData)it.next();
            log.info("load portlet entity id='"+pe.getId()+"', realname='"+pe.getRealname()+"'.");
        }
    }
    public void save() throws PortalException {
        log.debug("save portlets.xml......");
        // Nothing has been loaded or added, so the file on disk is left untouched.
        if (portletEntitysData == null) {
        	log.error("portletEntitysData is null!");
            return;
        }
        String realpath = Environment.getInstance().getRealPath();
        String cfilename = realpath+"/WEB-INF/conf/portlets.xml";
        String mapfile = realpath + "/WEB-INF/conf/portletentity-mapping.xml";
        
        try {
        	CastorUtil.saveObjectToXML(mapfile,cfilename,portletEntitysData);
        }
        catch(Exception e1) {
        	log.error(e1.getMessage(),e1);
            throw new PortalException("save portlets.xml config error!",e1);
        }
        
    }
    /**
     * The id is ignored; the whole file is reloaded.
     */
    public void load(String id) throws PortalException {
        load();
    }
    /**
     * The id is ignored; the whole list is written.
     */
    public void save(String id) throws PortalException {
        save();
    }
    /**
     * Returns the first entity whose id equals the argument exactly, and case counts. The object
     * returned is the one in the list, so changing it changes the in-memory list. Returns null
     * when nothing matches, when the id is null, or when no data is loaded.
     */
    public PortletEntityData getPortletEntity(String id) throws PortalException {
        if (id == null || portletEntitysData == null ||portletEntitysData.getPortlets()==null) {
           if (id == null) log.debug("id==null");
           if (portletEntitysData == null) log.debug("portletEntitysData==null");

           if(portletEntitysData != null && portletEntitysData.getPortlets()==null)  log.debug("portletEntitysData.getPortlets()==null");

           return null;
        }
    	Iterator it = portletEntitysData.getPortlets().iterator();
    	while (it.hasNext()) {
    		PortletEntityData pe = (PortletEntityData)it.next();
    		if (id.equals(pe.getId())) return pe;
    	}
        log.debug("portletEntity '"+id+"' is not found!");
        return null;
    }
    public void addPortletEntity(PortletEntityData portletEntity) throws PortalException {
        if (portletEntity == null)
            throw new PortalException("portletEntity is null");
        if (portletEntitysData == null){
            log.debug("portletEntitysData is null, created....");
            portletEntitysData = new PortletEntitysData();
            portletEntitysData.setVersion("1.0");
        }
        Vector ps = portletEntitysData.getPortlets();
        if (ps == null) {
            ps = new Vector();
            portletEntitysData.setPortlets(ps);
        }
        // An entity with no id gets a generated one of the form "P" followed by digits.
        if(portletEntity.getId()==null) portletEntity.setId(getRandId());
        int i=0;
        String oid = portletEntity.getId();
        // Appends a counter to the original id until no entity uses it. For example, if "abc" and
        // "abc1" are taken, the entity ends up with "abc2".
        while (getPortletEntity(portletEntity.getId())!=null){
            i++;
            portletEntity.setId(oid+i);
        }
        // Changes memory only; call save to persist.
        ps.add(portletEntity);
    }
    
    /**
     * Removes the entity with this id through the iterator, so the loop is not disturbed, then
     * saves at once. A read-only entity is silently kept and no exception is thrown. A null id or
     * an empty list returns quietly, but an id that is not found throws.
     */
    public void deletePortletEntity(String id) throws PortalException {
    	if (id==null||portletEntitysData == null||portletEntitysData.getPortlets()==null) {
            if (id == null) log.debug("id==null");
            if (portletEntitysData == null) log.debug("portletEntitysData==null");

            if(portletEntitysData != null && portletEntitysData.getPortlets()==null)  log.debug("portletEntitysData.getPortlets()==null");

            return;
         }
         log.debug("delete channel id='"+id+"'.");
         Iterator it = portletEntitysData.getPortlets().iterator();

         while (it.hasNext()) {
             PortletEntityData portletEntity = (PortletEntityData)it.next();
             if (id.equals(portletEntity.getId())) {
                 if (portletEntity.isReadonly()) {
                     return;
                 }
                 it.remove();
                 save();
                 return;
             }
         }
         throw new PortalException("portletEntity id='"+id+"' is not found!");
    }
    public void init() {
        isinit = true;
        try {
            // A load failure is logged rather than thrown, so the service starts with whatever
            // data it held before.
            load();
        }catch (PortalException e) {
        	log.error(e.getMessage(),e);
        }
    }
    public void destroy() {
        try {
            save();
        } catch (PortalException e) {
        	log.error(e.getMessage(),e);
        }
    }
    public PortletEntitysData getPortletEntitys() throws PortalException {
        // Returns the field itself, which may be null.
        return portletEntitysData;
    }
    
	/**
	 * Seeds from the current millisecond, so two calls in the same millisecond return the same id;
	 * addPortletEntity's suffix loop separates such duplicates. nextInt gives 0 to 999998.
	 */
	public String getRandId() {
		Random r=new Random(new Date().getTime());
		return "P"+r.nextInt(999999);
	}
	
	public boolean isInit(){
		return isinit;
	}
	
}
