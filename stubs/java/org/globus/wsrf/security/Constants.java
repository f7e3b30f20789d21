/*
 * Stand-in for GT4 Java WS Core's security Constants, which no registry serves: the protection level values of the security settings.
 */
package org.globus.wsrf.security;

public class Constants {
    public static final Integer SIGNATURE = Integer.valueOf(1);
}
