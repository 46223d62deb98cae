/*
 * Declares how portlet entities are stored: load and save for the whole set or one id, sync,
 * lookup of one or all entities, add and delete, each able to throw PortalException, plus the
 * lifecycle methods taken from LifecycleService.
 */
package com.syvatia.newportal.portlet;

import com.syvatia.newportal.portlet.conf.PortletEntityData;
import com.syvatia.newportal.portlet.conf.PortletEntitysData;
import com.syvatia.newportal.services.LifecycleService;
import com.syvatia.newportal.util.PortalException;

public interface PortletEntityService extends LifecycleService {
	public void sync() throws PortalException;

	public void load() throws PortalException;

	public void save() throws PortalException;

	public void load(String id) throws PortalException;

	public void save(String id) throws PortalException;

	public PortletEntityData getPortletEntity(String id)

		throws PortalException;

	public PortletEntitysData getPortletEntitys() throws PortalException;

	public void  addPortletEntity(PortletEntityData portletEntity)
		throws PortalException;

	public void  deletePortletEntity(String id)
		throws PortalException;

}
