/*
 * Stand-in for GT4 Java WS Core's ResourceContext, which no registry serves: the resource home and resource of the call that the current thread serves, set by the ServiceContainer.
 */
package org.globus.wsrf;

import org.globus.wsrf.impl.ResourceHomeImpl;

public class ResourceContext {

    private static final ThreadLocal<ResourceContext> current = new ThreadLocal<ResourceContext>();
    private final ResourceHomeImpl home;
    private final Resource resource;

    public ResourceContext(ResourceHomeImpl home, Resource resource) {
        this.home = home;
        this.resource = resource;
    }

    /** The context of the current call, null outside a call. */
    public static ResourceContext getResourceContext() {
        return current.get();
    }

    /** Set by the container around each call. */
    public static void setResourceContext(ResourceContext context) {
        current.set(context);
    }

    /** The resource that the call's key names, null when the call carried no key. */
    public Resource getResource() {
        return resource;
    }

    public ResourceHomeImpl getResourceHome() {
        return home;
    }
}
