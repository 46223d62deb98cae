/*
 * Serializable holder that ties a Vector of descriptions to a PortletCollectionData, which holds
 * portlet names, and a UserDataConstraintData, which carries a transport guarantee. Each part is
 * stored and returned by reference and is null until set, so the parts can be filled in any order.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class SecurityConstraintData implements Serializable {
    private Vector descriptions;
    private PortletCollectionData portletCollection;
    private UserDataConstraintData userDataConstraint;
    public SecurityConstraintData() {
        super();
    }

    public Vector getDescriptions() {
        return descriptions;
    }

    public PortletCollectionData getPortletCollection() {
        return portletCollection;
    }

    public UserDataConstraintData getUserDataConstraint() {
        return userDataConstraint;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setPortletCollection(PortletCollectionData newPortletCollection) {
        portletCollection = newPortletCollection;
    }

    public void setUserDataConstraint(UserDataConstraintData newUserDataConstraint) {
        userDataConstraint = newUserDataConstraint;
    }

}
