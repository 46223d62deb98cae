/*
 * init loads the services properties file from the application's real path and creates a service
 * for every key through getService, which caches one instance per interface name. An
 * implementation with a constructor taking DatabaseService gets that service first, through a
 * recursive lookup, so the database service sits earlier in the creation list. Otherwise the
 * no-argument constructor is used. destroy walks that list backwards, so dependents stop before
 * the database service.
 */
package com.syvatia.newportal.services;

import com.syvatia.newportal.Constants;
import com.syvatia.newportal.Environment;
import com.syvatia.newportal.db.DatabaseService;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * 服务管理器：按services.properties（接口名=实现类名）创建各服务的唯一实例
 */

public class ServicesManager {
	private static Category log = Category.getInstance(ServicesManager.class);

	private static ServicesManager instance = new ServicesManager();

	private Properties config = new Properties();

	private Map services = new HashMap();

	// 创建顺序，destroy时倒序
	private List created = new ArrayList();

	private ServicesManager() {
	}

	public static ServicesManager getInstance() {
		return instance;
	}

	public synchronized void init() {
		try {
			FileInputStream fis = new FileInputStream(Environment.getInstance().getRealPath() + Constants.SERVICES_CONFIG);
			// A read failure is logged, not thrown, and init then creates only what config already
			// holds.
			config.load(fis);
			fis.close();
		} catch (IOException e) {
			log.fatal("can't read " + Constants.SERVICES_CONFIG, e);
		}
		// Properties keys come in hash order, so dependencies rely on the recursive lookup rather
		// than file order.
		Iterator it = config.keySet().iterator();
		while (it.hasNext()) {
			getService((String) it.next());
		}
	}

	public synchronized void destroy() {
		for (int i = created.size() - 1; i >= 0; i--) {
			Object service = created.get(i);
			if (service instanceof LifecycleService) {
				log.info("destroy service " + service.getClass().getName());
				((LifecycleService) service).destroy();
			}
		}
		// config is kept, so a later getService builds fresh instances.
		created.clear();
		services.clear();
	}

	public Object getService(Class clazz) {
		return getService(clazz.getName());
	}

	private synchronized Object getService(String name) {
		Object service = services.get(name);
		if (service != null) {
			return service;
		}
		String implName = config.getProperty(name);
		if (implName == null) {
			log.error("service " + name + " not configured in " + Constants.SERVICES_CONFIG);
			return null;
		}
		try {
			Class implClass = Class.forName(implName.trim());
			try {
				// DB实现只有以DatabaseService为参数的构造函数
				Constructor c = implClass.getConstructor(new Class[] { DatabaseService.class });
				// This re-enters the synchronized lookup, which is allowed because Java locks are
				// reentrant.
				service = c.newInstance(new Object[] { getService(DatabaseService.class) });
			} catch (NoSuchMethodException e) {
				service = implClass.newInstance();
			}
			// The instance is cached and listed before init runs, so an init that throws still
			// leaves it cached and returned.
			services.put(name, service);
			created.add(service);
			if (service instanceof LifecycleService && !((LifecycleService) service).isInit()) {
				((LifecycleService) service).init();
			}
			log.info("service " + name + " created: " + implName);
		} catch (Exception e) {
			log.error("can't create service " + name + ": " + implName, e);
		}
		return service;
	}
}
