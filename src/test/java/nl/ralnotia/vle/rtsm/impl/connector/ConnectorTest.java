/*
 * Tests ConnectorImplIP against modules played by plain sockets that speak its text protocol. Each
 * message is a run of lines closed by an empty line. A module registers with REGISTER_MODULE,
 * answers RTSM commands with RESULT or FAILURE, and sends PARAMETER_CHANGED and UNREGISTER_MODULE
 * on its own. The connector's callback puts its events on a queue, which the tests poll with a
 * timeout, and the launcher's setEnvironment supplies the RTSM id and port that a module needs to
 * connect. The last tests run the main methods of three classes in child JVMs.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.LauncherI;
import nl.ralnotia.vle.wfd.AtomicModuleI;

import org.junit.Before;
import org.junit.Test;

/**
 * The connector with modules played by raw sockets: the connector protocol as ConnectorImplIP
 * and its reactor (on port vlerpcport) speak it.
 */
public class ConnectorTest {

    /** The callback's events, as "event module [name value]". */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    /**
     * A new connector is built for each test by createConnector; rtsmId and port come from the
     * environment that this connector hands to the launcher.
     */
    private ConnectorImplIP connector;
    private String rtsmId;
    private int port;

    @Before
    public void createConnector() {
        // moduleException adds nothing to the queue, so exceptions never show up as events.
        connector = new ConnectorImplIP(new ConnectorI.Callback() {
            public void parameterChanged(String module, String param, String value) {
                events.add("changed " + module + " " + param + " " + value);
            }
            public void moduleIsReady(String module) {
                events.add("ready " + module);
            }
            public void moduleHasFinished(String module) {
                events.add("finished " + module);
            }
            public void moduleException(String module) {
            }
        });
        // the launcher gets the environment that the connector hands to every module
        connector.setLauncher(new LauncherI() {
            public void submit(AtomicModuleI task, Callback callback) {
            }
            // register uses port and rtsmId straight after the @Before method, so these must be
            // set by the time createConnector returns.
            public void setEnvironment(Map<String, String> env) {
                rtsmId = env.get("RTSM_ID");
                port = Integer.parseInt(env.get("RTSM_PORT"));
                assertEquals("127.0.0.1", env.get("RTSM_HOST"));
            }
            public void shutdown() {
            }
        });
    }

    /** A module's end of the connection. */
    private static class Module implements AutoCloseable {
        final Socket socket;
        final InputStream in;

        Module(int port) throws Exception {
            socket = new Socket("127.0.0.1", port);
            // The 10-second read timeout makes a missing reply end the test with
            // SocketTimeoutException instead of hanging it.
            socket.setSoTimeout(10000);
            in = socket.getInputStream();
        }

        void send(String text) throws Exception {
            OutputStream out = socket.getOutputStream();
            // ISO-8859-1 maps each char to one byte, which matches receive's cast of each byte
            // back to a char.
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }

        /** The lines of the next message, up to its empty line. */
        String receive() throws Exception {
            StringBuilder message = new StringBuilder();
            // Reading one byte at a time never consumes bytes of the next message, so two replies
            // sent together can be read one after the other.
            for (int c; (c = in.read()) != -1;) {
                message.append((char) c);
                // The closing "\n\n" is dropped, so "RESULT\nSUCCESS\n\n" gives "RESULT\nSUCCESS";
                // a reply with CRLF line ends would not match this check.
                if (message.toString().endsWith("\n\n")) {
                    return message.substring(0, message.length() - 2);
                }
            }
            // null means the connector closed the connection before a full message arrived, which
            // the tests expect after a module unregisters.
            return null;
        }

        public void close() throws Exception {
            socket.close();
        }
    }

    /**
     * Connects, sends REGISTER_MODULE with the RTSM id, the module id and 5900, then expects a
     * SUCCESS reply followed by a ready event for that id.
     */
    private Module register(String moduleId) throws Exception {
        Module m = new Module(port);
        m.send("REGISTER_MODULE\n" + rtsmId + "\n" + moduleId + "\n5900\n\n");
        assertEquals("RESULT\nSUCCESS", m.receive());
        assertEquals("ready " + moduleId, events.poll(10, TimeUnit.SECONDS));
        return m;
    }

    /** Runs a command of the RTSM, checks the lines that the module gets and answers them. */
    private static <T> T command(Callable<T> call, Module m, String expected, String reply) throws Exception {
        // The RTSM call blocks until the module answers, so it runs on another thread while this
        // one reads the command and sends the reply. f.get rethrows the call's exception wrapped
        // in an ExecutionException, whose message holds the cause's text, which framingAndFailures
        // relies on.
        Future<T> f = Executors.newSingleThreadExecutor().submit(call);
        assertEquals(expected, m.receive());
        m.send(reply);
        return f.get(10, TimeUnit.SECONDS);
    }

    /** Register, every RTSM command, PARAMETER_CHANGED and UNREGISTER_MODULE. */
    @Test
    public void moduleLifecycle() throws Exception {
        final ConnectorI.URL to = new ConnectorI.URL();
        to.hostname = "127.0.0.1";
        to.port = 4000;
        try (Module m = register("m1")) {
            // A bare "RESULT" with no value lines is enough of a reply for a command that returns
            // nothing.
            command(() -> { connector.setParameter("m1", "p", "v"); return null; }, m, "SET_PARAMETER\np\nv", "RESULT\n\n");
            assertEquals("v", command(() -> connector.getParameter("m1", "p"), m, "GET_PARAMETER\np", "RESULT\nv\n\n"));
            // The two value lines of the reply become the URL's hostname and port.
            ConnectorI.URL url = command(() -> connector.resolveInputPort("m1", "in"), m, "RESOLVE_INPUT_PORT\nin", "RESULT\nhost1\n4001\n\n");
            assertEquals("host1:4001", url.hostname + ":" + url.port);
            command(() -> { connector.connect("m1", "out", to); return null; }, m, "CONNECT\nout\n127.0.0.1\n4000", "RESULT\n\n");
            command(() -> { connector.vncconnect("m1", to); return null; }, m, "VNCCONNECT\n127.0.0.1\n4000", "RESULT\n\n");
            command(() -> { connector.run("m1"); return null; }, m, "RUN", "RESULT\n\n");

            // A message started by the module: the connector answers SUCCESS and reports the
            // change under the id the module registered with.
            m.send("PARAMETER_CHANGED\nlines\n3\n\n");
            assertEquals("RESULT\nSUCCESS", m.receive());
            assertEquals("changed m1 lines 3", events.poll(10, TimeUnit.SECONDS));

            // No reply is read; instead the connector closes the connection, so receive returns
            // null.
            m.send("UNREGISTER_MODULE\n\n");
            assertEquals("finished m1", events.poll(10, TimeUnit.SECONDS));
            assertEquals(null, m.receive());
        }
    }

    /** Framing: CRLF, a message split over two writes, two in one, a FAILURE reply, an unknown command. */
    @Test
    public void framingAndFailures() throws Exception {
        try (Module m = new Module(port)) {
            // Registration sent with CRLF line ends and split over two writes 200 ms apart; it
            // completes only once the empty line of the second write arrives.
            m.send("REGISTER_MODULE\r\n" + rtsmId + "\r\nm2\r\n");
            Thread.sleep(200);
            m.send("0\r\n\r\n");
            assertEquals("RESULT\nSUCCESS", m.receive());
            assertEquals("ready m2", events.poll(10, TimeUnit.SECONDS));
            try {
                // The FAILURE reply makes getParameter throw with the reply's text in its message.
                command(() -> connector.getParameter("m2", "p"), m, "GET_PARAMETER\np", "FAILURE\nno such parameter\n\n");
                fail("a FAILURE reply is an error");
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains("no such parameter"));
            }
            // two messages in one write are both answered
            m.send("HELLO\nworld\n\nHELLO\nagain\n\n");
            // Each unknown command gets its own FAILURE reply carrying the text of an
            // IllegalArgumentException.
            assertTrue(m.receive().startsWith("FAILURE\njava.lang.IllegalArgumentException"));
            assertTrue(m.receive().startsWith("FAILURE\njava.lang.IllegalArgumentException"));
            // the connection still serves the module
            assertEquals("v", command(() -> connector.getParameter("m2", "p"), m, "GET_PARAMETER\np", "RESULT\nv\n\n"));
        }
        // Closing the socket without UNREGISTER_MODULE still ends the module.
        assertEquals("finished m2", events.poll(10, TimeUnit.SECONDS));
    }

    /**
     * A message over 4096 bytes, or a connection that the module resets, ends the connection and
     * unregisters the module once, as does a module that closes right after unregistering.
     */
    @Test
    public void droppedConnectionsUnregisterTheModule() throws Exception {
        try (Module m = register("m3")) {
            // 5000 characters is more than the 4096 bytes the connector accepts for one message.
            char[] big = new char[5000];
            Arrays.fill(big, 'x');
            m.send("PARAMETER_CHANGED\np\n" + new String(big) + "\n\n");
            assertEquals("finished m3", events.poll(10, TimeUnit.SECONDS));
            assertEquals(null, m.receive());
        }
        Module m = register("m6");
        // Linger on with a zero timeout makes close send a TCP reset instead of a normal close.
        m.socket.setSoLinger(true, 0);
        m.close();
        assertEquals("finished m6", events.poll(10, TimeUnit.SECONDS));
        m = register("m7");
        // UNREGISTER_MODULE followed at once by close gives two reasons to end the module, yet
        // only one finished event may follow.
        m.send("UNREGISTER_MODULE\n\n");
        m.close();
        assertEquals("finished m7", events.poll(10, TimeUnit.SECONDS));
        // A half-second poll that returns nothing shows that no second finished event came for any
        // of the three modules.
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));
    }

    /** Registration under an unknown RTSM id is refused with a FAILURE reply, and no module. */
    @Test
    public void registrationUnderAnUnknownRtsmId() throws Exception {
        try (Module m = new Module(port)) {
            m.send("REGISTER_MODULE\nnosuch\nm4\n0\n\n");
            assertTrue(m.receive().startsWith("FAILURE\njava.lang.Exception: RTSM ID 'nosuch' is not registered"));
        }
        // A refused registration raises no ready event either.
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));
    }

    /** The cleanup drops an RTSM id without modules that registered none for an hour, not a new one. */
    @Test
    public void cleanupOfIdleRtsmIds() throws Exception {
        // The first connector's id never gets a module.
        String idle = rtsmId;
        // Reflection backdates that connector's lastRegistrationTimeStamp to one second past
        // TIMEOUT_FOR_CONNECTOR_MAP.
        Field stamp = ConnectorImplIP.class.getDeclaredField("lastRegistrationTimeStamp");
        stamp.setAccessible(true);
        stamp.setLong(connector, System.currentTimeMillis() - ConnectorImplIP.TIMEOUT_FOR_CONNECTOR_MAP - 1000);
        // A second connector gets module m5 (busy), and a third stays new and without modules; the
        // static cleanup prunes the id map that all connectors share.
        createConnector();
        try (Module m = register("m5")) {
            String busy = rtsmId;
            createConnector();
            // Afterwards getConnectorImplIP must return the busy and the new connector and throw
            // for the idle id.
            ConnectorImplIP.cleanupRtsmToConnectorMap();
            assertTrue(ConnectorImplIP.getConnectorImplIP(busy) != null);
            assertTrue(ConnectorImplIP.getConnectorImplIP(rtsmId) != null);
            try {
                ConnectorImplIP.getConnectorImplIP(idle);
                fail("an idle RTSM id is dropped");
            } catch (Exception e) {
            }
        }
    }

    private static Process java(String main, String... properties) throws Exception {
        String[] cmd = {"java", "-cp", System.getProperty("java.class.path"), "-Dorg.globus.ip=127.0.0.1"};
        cmd = Arrays.copyOf(cmd, cmd.length + properties.length + 1);
        System.arraycopy(properties, 0, cmd, 4, properties.length);
        cmd[cmd.length - 1] = main;
        return new ProcessBuilder(cmd).start();
    }

    /** ConnectorImplIP.main waits 30 s for module "mid", then sets a parameter on it. */
    @Test
    public void connectorMain() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port, which is released again before the
        // child JVM binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process p = java(ConnectorImplIP.class.getName(), "-Dvlerpcport=" + port);
        try {
            // The first output line carries the RTSM id after the 21-character prefix "Create RTSM
            // with ID: ", which substring(21) strips.
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            assertTrue(line, line.startsWith("Create RTSM with ID: "));
            Module m = new Module(port);
            // The 45-second timeout covers the 30 seconds that main waits before it sends
            // SET_PARAMETER.
            m.socket.setSoTimeout(45000);
            m.send("REGISTER_MODULE\n" + line.substring(21) + "\nmid\n0\n\n");
            assertEquals("RESULT\nSUCCESS", m.receive());
            assertEquals("SET_PARAMETER\nname\nvalue", m.receive());
            m.close();
        } finally {
            p.destroy();
        }
    }

    /** ConnectorReactor.main answers on port 8080. */
    @Test
    public void reactorMain() throws Exception {
        Process p = java(ConnectorReactor.class.getName());
        try {
            Module m = null;
            // Retries every 100 ms until the child listens, and rethrows the last error after the
            // 101st attempt (i == 100), about 10 seconds.
            for (int i = 0; m == null; i++) {
                try {
                    m = new Module(8080);
                } catch (Exception e) {
                    if (i == 100) throw e;
                    Thread.sleep(100);
                }
            }
            // An unknown command gets a FAILURE reply, which shows the reactor speaks the
            // connector protocol.
            m.send("HELLO\n\n");
            assertTrue(m.receive().startsWith("FAILURE"));
            m.close();
        } finally {
            p.destroy();
        }
    }

    /** ThreadFactory.main runs its 100000 jobs on the pool. */
    @Test
    public void threadFactoryMain() throws Exception {
        Process p = java(ThreadFactory.class.getName());
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Each of the 100000 lines must parse as an index from 0 to 99999; order does not
            // matter, but a duplicate leaves some index unset, so the loop below catches it.
            boolean[] seen = new boolean[100000];
            for (int i = 0; i < seen.length; i++) {
                seen[Integer.parseInt(out.readLine())] = true;
            }
            for (boolean b : seen) {
                assertTrue(b);
            }
            assertTrue(new BufferedReader(new InputStreamReader(p.getErrorStream())).readLine().startsWith("XXXX"));
        } finally {
            p.destroy();
        }
    }
}
