/*
 * Stand-in for GT4 Java WS Core's ResourceProperty, which no registry serves: a resource property, a list of values.
 */
package org.globus.wsrf;

public interface ResourceProperty {
    void add(Object value);

    Object get(int index);

    void set(int index, Object value);
}
