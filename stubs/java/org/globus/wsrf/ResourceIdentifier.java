/*
 * Stand-in for GT4 Java WS Core's ResourceIdentifier, which no registry serves: a resource that knows its own id.
 */
package org.globus.wsrf;

public interface ResourceIdentifier {
    Object getID();
}
