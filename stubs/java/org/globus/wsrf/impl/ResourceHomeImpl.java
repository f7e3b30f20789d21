/*
 * Stand-in for GT4 Java WS Core's ResourceHomeImpl, which no registry serves: the resources of a service by key, in a thread-safe map.
 */
package org.globus.wsrf.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.globus.wsrf.Resource;
import org.globus.wsrf.ResourceKey;

public class ResourceHomeImpl {

    private final Map<ResourceKey, Resource> resources = new ConcurrentHashMap<ResourceKey, Resource>();

    public void add(ResourceKey key, Resource resource) {
        resources.put(key, resource);
    }

    /** The resource that key names, null if there is none. */
    public Resource find(ResourceKey key) {
        return resources.get(key);
    }
}
