package com.syvatia.newportal.security;

import java.io.Serializable;

/**
 * Empty type, distinct from com.syvatia.newportal.om.User, which PortletAccessControllerUtil uses.
 */
public class User implements Serializable{
}
