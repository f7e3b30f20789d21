/*
 * Stand-in for GT4 Java WS Core's Resource, which no registry serves: the marker of a WS-Resource.
 */
package org.globus.wsrf;

public interface Resource {
}
