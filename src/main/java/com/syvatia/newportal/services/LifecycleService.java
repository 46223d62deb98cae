/*
 * ServicesManager calls init only when isInit returns false.
 */
package com.syvatia.newportal.services;

/**
 * 有生命周期的服务：ServicesManager在启动时调用init，关闭时调用destroy
 */

public interface LifecycleService {

	public void init();

	public void destroy();

	public boolean isInit();
}
