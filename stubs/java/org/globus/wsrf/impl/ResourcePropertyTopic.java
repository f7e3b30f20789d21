/*
 * Stand-in for GT4 Java WS Core's ResourcePropertyTopic, which no registry serves: a resource property that is also a notification topic; it delegates to the wrapped property (no notifications are sent here).
 */
package org.globus.wsrf.impl;

import org.globus.wsrf.ResourceProperty;
import org.globus.wsrf.Topic;

public class ResourcePropertyTopic implements ResourceProperty, Topic {

    private final ResourceProperty property;
    private boolean sendOldValue;

    public ResourcePropertyTopic(ResourceProperty property) {
        this.property = property;
    }

    public void setSendOldValue(boolean sendOldValue) {
        this.sendOldValue = sendOldValue;
    }

    public void add(Object value) {
        property.add(value);
    }

    public Object get(int index) {
        return property.get(index);
    }

    public void set(int index, Object value) {
        property.set(index, value);
    }
}
