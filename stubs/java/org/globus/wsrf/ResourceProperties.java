/*
 * Stand-in for GT4 Java WS Core's ResourceProperties, which no registry serves: a resource that publishes a resource property set.
 */
package org.globus.wsrf;

public interface ResourceProperties {
    ResourcePropertySet getResourcePropertySet();
}
