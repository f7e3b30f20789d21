/*
 * Stand-in for jglobus's GRAM client org.globus.gram.GramJob, which needs a GSI gatekeeper and job
 * manager that no registry serves. It ignores the credential and the contact and runs the job as a
 * local process: it parses the RSL &(executable=...)(arguments=...)(environment=(NAME VALUE)...)
 * (stdout=...)(stderr=...) (values may be double-quoted, "" inside quotes is one quote), starts the
 * executable (a path or a file: URI) with those arguments and that environment added to this
 * JVM's, copies its stdout and stderr to the streams that a GassServer of this JVM registered for
 * the stdout and stderr URLs (discarded if none), and reports PENDING, ACTIVE, then DONE (exit 0)
 * or FAILED to its listeners.
 */
package org.globus.gram;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.globus.io.gass.server.GassServer;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

public class GramJob {

    /**
     * The codes match jglobus's GRAM status values, but this stub has no SUSPENDED, STAGE_IN or
     * STAGE_OUT status and never reports them.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_ACTIVE = 2;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_DONE = 8;
    public static final int STATUS_UNSUBMITTED = 32;

    private final String rsl;
    private final List<GramJobListener> listeners = new CopyOnWriteArrayList<GramJobListener>();
    private final Map<String, List<Object>> attributes = new HashMap<String, List<Object>>();
    private volatile int status = STATUS_UNSUBMITTED;
    private volatile Process process;
    private int at;

    public GramJob(GSSCredential cred, String rsl) {
        this.rsl = rsl;
    }

    public void addListener(GramJobListener listener) {
        listeners.add(listener);
    }

    public int getStatus() {
        return status;
    }

    public String getStatusAsString() {
        switch (status) {
            case STATUS_PENDING: return "PENDING";
            case STATUS_ACTIVE: return "ACTIVE";
            case STATUS_FAILED: return "FAILED";
            case STATUS_DONE: return "DONE";
            default: return "UNSUBMITTED";
        }
    }

    public void request(String contact) throws GramException, GSSException {
        List<String> command = new ArrayList<String>();
        ProcessBuilder builder = new ProcessBuilder(command);
        try {
            parse();
            String executable = (String) attribute("executable").get(0);
            command.add(executable.startsWith("file:") ? new File(URI.create(executable)).getPath() : executable);
            for (Object argument : attribute("arguments")) {
                command.add((String) argument);
            }
            for (Object pair : attribute("environment")) {
                builder.environment().put((String) ((List<?>) pair).get(0), (String) ((List<?>) pair).get(1));
            }
        } catch (RuntimeException e) {
            throw new GramException("Bad RSL " + rsl + ": " + e);
        }
        setStatus(STATUS_PENDING);
        final Process p;
        try {
            p = process = builder.start();
        } catch (IOException e) {
            setStatus(STATUS_FAILED);
            throw new GramException(e.getMessage());
        }
        final Thread out = copy(p.getInputStream(), "stdout");
        final Thread err = copy(p.getErrorStream(), "stderr");
        setStatus(STATUS_ACTIVE);
        start(new Runnable() {
            public void run() {
                int exit = -1;
                try {
                    exit = p.waitFor();
                    out.join();
                    err.join();
                } catch (InterruptedException e) {
                }
                setStatus(exit == 0 ? STATUS_DONE : STATUS_FAILED);
            }
        });
    }

    public void cancel() throws GramException, GSSException {
        if (process == null) {
            throw new GramException("The job has not been submitted");
        }
        // This ends the local process instead of sending a cancel request to a job manager. The
        // watcher thread started in request then reports the exit code, so a job killed here ends
        // as FAILED unless it had already exited with 0.
        process.destroy();
    }

    private synchronized void setStatus(int status) {
        this.status = status;
        for (GramJobListener listener : listeners) {
            listener.statusChanged(this);
        }
    }

    private Thread copy(final InputStream in, String name) {
        List<Object> url = attribute(name);
        final OutputStream out = url.isEmpty() ? null : GassServer.getJobOutputStream((String) url.get(0));
        return start(new Runnable() {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    for (int n; (n = in.read(buffer)) != -1;) {
                        if (out != null) {
                            out.write(buffer, 0, n);
                            out.flush();
                        }
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Thread start(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private List<Object> attribute(String name) {
        List<Object> values = attributes.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    /** Reads "&" and the relations "(name = values)" into attributes. */
    private void parse() {
        at = 0;
        if (skip() != '&') {
            throw new IllegalArgumentException("'&' expected");
        }
        at++;
        while (skip() == '(') {
            int eq = rsl.indexOf('=', ++at);
            String name = rsl.substring(at, eq).trim().toLowerCase();
            at = eq + 1;
            attributes.put(name, values());
        }
    }

    /** Reads values up to and past the closing ')': quoted or plain strings and (...) lists. */
    private List<Object> values() {
        List<Object> values = new ArrayList<Object>();
        for (char c; (c = skip()) != ')'; ) {
            if (c == 0) {
                throw new IllegalArgumentException("')' expected");
            } else if (c == '(') {
                at++;
                values.add(values());
            } else {
                values.add(token());
            }
        }
        at++;
        return values;
    }

    private String token() {
        StringBuilder b = new StringBuilder();
        if (rsl.charAt(at) == '"') {
            for (at++; rsl.charAt(at) != '"' || rsl.startsWith("\"\"", at); at++) {
                b.append(rsl.charAt(at));
                if (rsl.charAt(at) == '"') {
                    at++;
                }
            }
            at++;
            return b.toString();
        }
        while (at < rsl.length() && "()\" \t\r\n".indexOf(rsl.charAt(at)) < 0) {
            b.append(rsl.charAt(at++));
        }
        return b.toString();
    }

    private char skip() {
        while (at < rsl.length() && Character.isWhitespace(rsl.charAt(at))) {
            at++;
        }
        return at < rsl.length() ? rsl.charAt(at) : 0;
    }
}
