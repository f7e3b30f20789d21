/*
 * Stand-in for GT4 Java WS Core's ResourcePropertySet, which no registry serves: the resource properties of a resource.
 */
package org.globus.wsrf;

public interface ResourcePropertySet {
    void add(ResourceProperty property);
}
