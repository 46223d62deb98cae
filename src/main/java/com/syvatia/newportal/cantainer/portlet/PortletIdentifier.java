/*
 * Names a portlet by package and portlet name, with "/" standing for the root package. It converts
 * to and from a full name of the form /package/portlet, or /portlet for the root package.
 */
package com.syvatia.newportal.cantainer.portlet;

import java.io.Serializable;

public class PortletIdentifier implements Serializable {

    public final static String ROOT_PORTLET_IDENTIFIER = "/";
    String packageName;
    String portletName;

    public PortletIdentifier(String packageName, String portletName) {
        this.packageName = packageName;
        this.portletName = portletName;
    }

    public PortletIdentifier(String portletName) {
        packageName = ROOT_PORTLET_IDENTIFIER;
        this.portletName = portletName;
    }

    /**
     * need '/packagename/portletname'
     */
    public String getFullName() {
        if (ROOT_PORTLET_IDENTIFIER.equals(packageName)) {
            return "/" + portletName;
        }
        return "/" + packageName + "/" + portletName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPortletName() {
        return portletName;
    }

    /**
     * Equal only when both the package and portlet names are non-null and match. hashCode uses the
     * full name, which equal identifiers always share.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PortletIdentifier)) {
            return false;
        }

        PortletIdentifier pi = (PortletIdentifier) obj;
        return ((packageName != null) && packageName.equals(pi.getPackageName())
            && (portletName != null) && portletName.equals(pi.getPortletName()));
    }

    public int hashCode() {
        return getFullName().hashCode();
    }

    public static PortletIdentifier createFromFullName(String fullName) {
        // An empty fullName throws here. A name without a leading slash, such as weather, is taken
        // whole as a root portlet name.
        if (fullName.charAt(0) != '/') {
            return new PortletIdentifier(ROOT_PORTLET_IDENTIFIER, fullName);
        }

        // The first slash after position 0 splits the package from the portlet. For example,
        // /news/weather gives news and weather, /a/b/c gives a and b/c, and /weather gives the
        // root package and weather.
        int index = fullName.indexOf('/', 1);
        if (index < 0) {
            return new PortletIdentifier(ROOT_PORTLET_IDENTIFIER, fullName.substring(1));
        }

        return new PortletIdentifier(fullName.substring(1, index), fullName.substring(index + 1));
    }

    public String toString() {
        return getFullName();
    }
}
