/*
 * Stand-in for GT4 Java WS Core's HostAuthorization, which no registry serves: the host authorization setting, a plain singleton holder.
 */
package org.globus.wsrf.impl.security.authorization;

public class HostAuthorization {

    private static final HostAuthorization instance = new HostAuthorization();

    public static HostAuthorization getInstance() {
        return instance;
    }
}
