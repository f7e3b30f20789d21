/*
 * Stand-in for GT4 Java WS Core's SimpleResourceProperty, which no registry serves: a named resource property holding a list of values.
 */
package org.globus.wsrf.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.globus.wsrf.ResourceProperty;

public class SimpleResourceProperty implements ResourceProperty {

    private final QName name;
    private final List<Object> values = new ArrayList<Object>();

    public SimpleResourceProperty(QName name) {
        this.name = name;
    }

    public synchronized void add(Object value) {
        values.add(value);
    }

    public synchronized Object get(int index) {
        return values.get(index);
    }

    public synchronized void set(int index, Object value) {
        values.set(index, value);
    }
}
