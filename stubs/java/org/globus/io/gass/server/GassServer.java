/*
 * Stand-in for jglobus's GASS server org.globus.io.gass.server.GassServer, which no registry serves
 * with the GRAM client. It opens no socket: its URL is "https://" + loopback address + ":" + the
 * given port, or a unique number for port 0, and only the GramJob stand-in in the same JVM writes
 * to it, finding the registered streams through getJobOutputStream. A stream registered under
 * label L has the URL getURL() + "/dev/std" + L (label "out-3" is getURL() + "/dev/stdout-3").
 */
package org.globus.io.gass.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.ietf.jgss.GSSCredential;

public class GassServer {

    private static final Map<String, GassServer> servers = new ConcurrentHashMap<String, GassServer>();
    private static final AtomicInteger numbers = new AtomicInteger(40000);

    private final String url;
    private final Map<String, OutputStream> streams = new ConcurrentHashMap<String, OutputStream>();

    public GassServer(GSSCredential cred, int port) throws IOException {
        url = "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + (port != 0 ? port : numbers.incrementAndGet());
        servers.put(url, this);
    }

    public String getURL() {
        return url;
    }

    public void registerJobOutputStream(String label, OutputStream out) {
        streams.put(label, out);
    }

    public void shutdown() {
        servers.remove(url);
    }

    /**
     * Not in jglobus: the stream registered for a URL of a running GassServer of this JVM, or null.
     */
    public static OutputStream getJobOutputStream(String jobUrl) {
        int i = jobUrl.indexOf("/dev/std");
        GassServer server = i < 0 ? null : servers.get(jobUrl.substring(0, i));
        return server == null ? null : server.streams.get(jobUrl.substring(i + 8));
    }
}
