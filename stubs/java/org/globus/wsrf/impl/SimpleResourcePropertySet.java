/*
 * Stand-in for GT4 Java WS Core's SimpleResourcePropertySet, which no registry serves: a named list of resource properties.
 */
package org.globus.wsrf.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;

import org.globus.wsrf.ResourceProperty;
import org.globus.wsrf.ResourcePropertySet;

public class SimpleResourcePropertySet implements ResourcePropertySet {

    private final QName name;
    private final List<ResourceProperty> properties = new CopyOnWriteArrayList<ResourceProperty>();

    public SimpleResourcePropertySet(QName name) {
        this.name = name;
    }

    public void add(ResourceProperty property) {
        properties.add(property);
    }
}
