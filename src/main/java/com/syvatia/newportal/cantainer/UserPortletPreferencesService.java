/*
 * Declares a service type with no methods, so it defines only a type name and no behaviour.
 */
package com.syvatia.newportal.cantainer;

public interface UserPortletPreferencesService {

}
