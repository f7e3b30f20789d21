/*
 * Stand-in for GT4 Java WS Core's ServiceHost, which no registry serves: the base URL of the
 * ServiceContainer that runs in this JVM.
 */
package org.globus.wsrf.container;

import java.io.IOException;
import java.net.URL;

import org.globus.util.Util;

public class ServiceHost {

    /** http://HOST:PORT/wsrf/services/, HOST being jglobus' local host address (org.globus.ip). */
    public static URL getBaseURL() throws IOException {
        int port = ServiceContainer.port;
        if (port < 0) throw new IOException("No service container runs in this JVM");
        return new URL("http://" + Util.getLocalHostAddress() + ":" + port + "/wsrf/services/");
    }
}
