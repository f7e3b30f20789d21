/*
 * Stand-in for an atomic module built on the module-side runtime that speaks the RTSM's connector
 * protocol (messages of ISO-8859-1 lines ended by an empty line). Started with the module's
 * instance ID as its argument and RTSM_ID, RTSM_HOST, RTSM_PORT in its environment, it registers,
 * answers the RTSM's commands, and on RUN sends its parameters as name=value lines on every output,
 * passes every line of its inputs to stdout and to every output, keeps running while its parameter
 * "hold" is "true", then reports PARAMETER_CHANGED lines=<lines passed on>, unregisters, and exits
 * once the RTSM closes the connection.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ModuleProgram {

    private static final Charset CS = StandardCharsets.ISO_8859_1;
    private static final Map<String, String> parameters = new ConcurrentSkipListMap<String, String>();
    private static final Map<String, ServerSocket> inputs = new ConcurrentSkipListMap<String, ServerSocket>();
    private static final Map<String, Socket> outputs = new ConcurrentSkipListMap<String, Socket>();
    private static final BlockingQueue<List<String>> replies = new LinkedBlockingQueue<List<String>>();
    private static OutputStream rtsm;
    private static volatile boolean finished;

    public static void main(String[] args) throws Exception {
        Socket socket = new Socket(System.getenv("RTSM_HOST"), Integer.parseInt(System.getenv("RTSM_PORT")));
        rtsm = socket.getOutputStream();
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CS));
        Thread reader = new Thread(() -> read(in));
        reader.start();
        request("REGISTER_MODULE", System.getenv("RTSM_ID"), args[0], "0");
        reader.join();
        System.exit(finished ? 0 : 1);
    }

    /** Reads messages until end of stream: replies go to the waiting sender, commands are answered. */
    private static void read(BufferedReader in) {
        try {
            List<String> message = new ArrayList<String>();
            for (String line; (line = in.readLine()) != null;) {
                if (!line.isEmpty()) {
                    message.add(line);
                } else if (!message.isEmpty()) {
                    if (message.get(0).equals("RESULT") || message.get(0).equals("FAILURE")) {
                        replies.put(message);
                    } else {
                        answer(message);
                    }
                    message = new ArrayList<String>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void answer(List<String> m) throws IOException {
        String[] reply = {"RESULT"};
        try {
            switch (m.get(0)) {
                case "SET_PARAMETER":
                    parameters.put(m.get(1), m.size() > 2 ? m.get(2) : "");
                    break;
                case "GET_PARAMETER":
                    String value = parameters.get(m.get(1));
                    if (value == null) {
                        throw new IllegalArgumentException("Unknown parameter " + m.get(1));
                    }
                    reply = new String[] {"RESULT", value};
                    break;
                case "RESOLVE_INPUT_PORT":
                    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                    inputs.put(m.get(1), server);
                    reply = new String[] {"RESULT", server.getInetAddress().getHostAddress(), Integer.toString(server.getLocalPort())};
                    break;
                case "CONNECT":
                    outputs.put(m.get(1), new Socket(m.get(2), Integer.parseInt(m.get(3))));
                    break;
                case "VNCCONNECT":
                    try (Socket viewer = new Socket(m.get(1), Integer.parseInt(m.get(2)))) {
                        viewer.getOutputStream().write("RFB 003.008\n".getBytes(CS));
                    }
                    break;
                case "RUN":
                    send(reply);
                    new Thread(ModuleProgram::work).start();
                    return;
                default:
                    throw new IllegalArgumentException("Unknown command " + m.get(0));
            }
        } catch (Exception e) {
            reply = new String[] {"FAILURE", e.toString()};
        }
        send(reply);
    }

    private static void work() {
        AtomicInteger lines = new AtomicInteger();
        try {
            List<PrintWriter> outs = new ArrayList<PrintWriter>();
            for (Socket socket : outputs.values()) {
                outs.add(new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), CS), true));
            }
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                for (PrintWriter out : outs) {
                    out.println(parameter.getKey() + "=" + parameter.getValue());
                }
            }
            List<Thread> readers = new ArrayList<Thread>();
            for (ServerSocket server : inputs.values()) {
                Thread t = new Thread(() -> {
                    try (Socket socket = server.accept();
                            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CS))) {
                        for (String line; (line = in.readLine()) != null; lines.incrementAndGet()) {
                            synchronized (System.out) {
                                System.out.println(line);
                                System.out.flush();
                            }
                            for (PrintWriter out : outs) {
                                out.println(line);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
                t.start();
                readers.add(t);
            }
            for (Thread t : readers) {
                t.join();
            }
            while ("true".equals(parameters.get("hold"))) {
                Thread.sleep(100);
            }
            for (PrintWriter out : outs) {
                out.close();
            }
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            request("PARAMETER_CHANGED", "lines", Integer.toString(lines.get()));
            send("UNREGISTER_MODULE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends one of the module's own messages and waits for its reply; a FAILURE goes to stderr. */
    private static void request(String... lines) throws Exception {
        send(lines);
        List<String> reply = replies.take();
        if (!reply.get(0).equals("RESULT")) {
            System.err.println(String.join("\n", reply));
        }
    }

    private static synchronized void send(String... lines) throws IOException {
        StringBuilder message = new StringBuilder();
        for (String line : lines) {
            message.append(line).append('\n');
        }
        rtsm.write(message.append('\n').toString().getBytes(CS));
        rtsm.flush();
    }
}
