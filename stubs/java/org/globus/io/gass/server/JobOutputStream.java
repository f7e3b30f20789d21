/*
 * Stand-in for jglobus's GASS server org.globus.io.gass.server.JobOutputStream: hands each written
 * chunk as a String to its listener, and tells it when the stream is closed.
 */
package org.globus.io.gass.server;

import java.io.OutputStream;

public class JobOutputStream extends OutputStream {

    private final JobOutputListener listener;

    public JobOutputStream(JobOutputListener listener) {
        this.listener = listener;
    }

    public void write(int b) {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) {
        listener.outputChanged(new String(b, off, len));
    }

    public void close() {
        listener.outputClosed();
    }
}
