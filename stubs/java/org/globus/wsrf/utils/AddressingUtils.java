/*
 * Stand-in for GT4 Java WS Core's AddressingUtils, which no registry serves: builds endpoint references.
 */
package org.globus.wsrf.utils;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.ResourceKey;

public class AddressingUtils {

    /** A reference to the service at address and the resource that key names (key may be null). */
    public static EndpointReferenceType createEndpointReference(String address, ResourceKey key) {
        EndpointReferenceType epr = new EndpointReferenceType();
        epr.setAddress(new Address(address));
        epr.setResourceKey(key);
        return epr;
    }
}
