/*
 * Stand-in for GT4 Java WS Core's SimpleResourceKey, which no registry serves: a key made of a name and a value, equal by both.
 */
package org.globus.wsrf.impl;

import javax.xml.namespace.QName;

import org.globus.wsrf.ResourceKey;

public class SimpleResourceKey implements ResourceKey {

    private final QName name;
    private final Object value;

    public SimpleResourceKey(QName name, Object value) {
        this.name = name;
        this.value = value;
    }

    public QName getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ResourceKey)) return false;
        ResourceKey k = (ResourceKey) o;
        return name.equals(k.getName()) && value.equals(k.getValue());
    }

    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }
}
