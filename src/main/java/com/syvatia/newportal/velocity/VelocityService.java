package com.syvatia.newportal.velocity;

import com.syvatia.newportal.services.LifecycleService;
import com.syvatia.newportal.util.PortalException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;

/**
 * Builds the per-request template context and renders template files from the application root.
 * Lifecycle methods come from LifecycleService.
 */
public interface VelocityService extends LifecycleService{
    /**
     * 根据request,response获得Context
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return VelocityContext
     * @throws PortalException
     */
    public VelocityContext getContext(HttpServletRequest request,
                                             HttpServletResponse response) throws PortalException;

    /**
     * 合并模板
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param filename String,相对于应用根目录的地址
     * @param context VelocityContext
     * @throws Exception
     */
    public void mergeTemplate(HttpServletRequest request,
                                     HttpServletResponse response, String filename,
                                     VelocityContext context) throws Exception;
}
