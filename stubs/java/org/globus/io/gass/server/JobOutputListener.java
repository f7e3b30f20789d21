/*
 * Stand-in for jglobus's GASS server org.globus.io.gass.server.JobOutputListener: receives what a
 * job writes to a JobOutputStream.
 */
package org.globus.io.gass.server;

public interface JobOutputListener {

    void outputChanged(String output);

    void outputClosed();
}
