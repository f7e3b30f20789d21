/*
 * Stand-in for WS-Addressing's Address (Apache Axis addressing), which no registry serves: the
 * address of an endpoint, kept as its URL text.
 */
package org.apache.axis.message.addressing;

import java.io.Serializable;

public class Address implements Serializable {

    private String address;

    public Address(String address) {
        this.address = address;
    }

    public String toString() {
        return address;
    }
}
