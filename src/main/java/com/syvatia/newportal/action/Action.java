/*
 * Contract for request handlers that ActionHander finds by name and calls with the current servlet
 * request and response.
 */
package com.syvatia.newportal.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 门户Action类接口
 * <p/>
 *        请各个Action Bean实现此接口以便ActionHander能够统一处理
 */
public interface Action {

    void doAction(HttpServletRequest request, HttpServletResponse response) throws ActionException, ExitException;
}
