/*
 * Serializable holder for a transport guarantee, kept as a plain String and not checked against
 * any set of values, together with a Vector of descriptions stored by reference.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;
import java.util.Vector;

public class UserDataConstraintData implements Serializable {
    private Vector descriptions;
    private String transportGuarantee;
    public UserDataConstraintData() {
        super();
    }

    public Vector getDescriptions() {
        return descriptions;
    }

    public String getTransportGuarantee() {
        return transportGuarantee;
    }

    public void setDescriptions(Vector newDescriptions) {
        descriptions = newDescriptions;
    }

    public void setTransportGuarantee(String newTransportGuarantee) {
        transportGuarantee = newTransportGuarantee;
    }

}
