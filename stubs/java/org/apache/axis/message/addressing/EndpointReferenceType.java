/*
 * Stand-in for WS-Addressing's EndpointReferenceType (Apache Axis addressing), which no registry
 * serves: the address of a service and the resource key that the reference carries.
 */
package org.apache.axis.message.addressing;

import java.io.Serializable;

import org.globus.wsrf.ResourceKey;

public class EndpointReferenceType implements Serializable {

    private Address address;
    private ResourceKey resourceKey;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public ResourceKey getResourceKey() {
        return resourceKey;
    }

    public void setResourceKey(ResourceKey resourceKey) {
        this.resourceKey = resourceKey;
    }
}
