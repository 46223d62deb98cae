/*
 * Integer action codes passed as the action argument to the permission check and grant methods.
 */
package com.syvatia.newportal.security;

public class PermissionAction {
    public static final int VIEW   =  0;
    public static final int EDIT   =  1;
    public static final int CONFIG =  2;
    public static final int HELP   =  3;

    public static final int ADMIN  =  3;
}
