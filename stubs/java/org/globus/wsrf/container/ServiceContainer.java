/*
 * Stand-in for GT4 Java WS Core's service container, which no registry serves: it deploys the
 * services named in deploy-server.properties (name=service class, then resource home class; one
 * home per home class) and the delegation factory service, listens on loopback and carries the
 * calls of ServiceClient (Java serialization, one call per connection, one thread per connection).
 * Usage: java org.globus.wsrf.container.ServiceContainer -p PORT
 */
package org.globus.wsrf.container;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.globus.wsrf.Resource;
import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.impl.ResourceHomeImpl;

/**
 * Unlike the GT4 container, which carries SOAP messages over HTTP through Axis, this one reads
 * each call as a serialized Object array of service name, resource key, operation name and
 * arguments. It answers with a serialized success flag followed by either the result or the
 * Throwable that was raised.
 */
public class ServiceContainer {

    static volatile int port = -1;
    private static final Map<String, Object> services = new HashMap<String, Object>();
    private static final Map<String, ResourceHomeImpl> homes = new HashMap<String, ResourceHomeImpl>();

    public static void main(String[] args) throws Exception {
        int p = 8080;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-p".equals(args[i])) p = Integer.parseInt(args[i + 1]);
        }
        start(p);
    }

    /** Deploys the services and returns once the container listens on loopback at port. */
    public static synchronized void start(int p) throws Exception {
        if (port >= 0) throw new IllegalStateException("A container already runs in this JVM");
        final ServerSocket ss = new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
        port = ss.getLocalPort();
        Properties deploy = new Properties();
        try (InputStream in = ServiceContainer.class.getClassLoader().getResourceAsStream("deploy-server.properties")) {
            deploy.load(in);
        }
        deploy.setProperty("DelegationFactoryService",
            "org.globus.delegation.service.DelegationFactoryService org.globus.wsrf.impl.ResourceHomeImpl");
        Map<String, ResourceHomeImpl> byClass = new HashMap<String, ResourceHomeImpl>();
        for (String name : deploy.stringPropertyNames()) {
            String[] classes = deploy.getProperty(name).trim().split("\\s+");
            if (!byClass.containsKey(classes[1])) {
                byClass.put(classes[1], (ResourceHomeImpl) Class.forName(classes[1]).getDeclaredConstructor().newInstance());
            }
            homes.put(name, byClass.get(classes[1]));
            services.put(name, Class.forName(classes[0]).getDeclaredConstructor().newInstance());
        }
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = ss.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "ServiceContainer").start();
        System.out.println("Container listening at " + ServiceHost.getBaseURL());
    }

    /** The resource home of a deployed service, null if no such service is deployed here. */
    public static ResourceHomeImpl getResourceHome(String service) {
        return homes.get(service);
    }

    private static void serve(Socket s) {
        boolean ok = false;
        Object reply;
        String call = "?";
        try {
            Object[] req = (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
            String service = (String) req[0];
            ResourceKey key = (ResourceKey) req[1];
            String operation = (String) req[2];
            Object[] args = (Object[]) req[3];
            call = service + "." + operation;
            reply = invoke(service, key, operation, args);
            ok = true;
        } catch (Throwable t) {
            System.err.println("Fault in " + call + ": " + t);
            t.printStackTrace();
            reply = t;
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try {
                ObjectOutputStream out = new ObjectOutputStream(buf);
                out.writeBoolean(ok);
                out.writeObject(reply);
                out.close();
            } catch (Exception e) {
                buf.reset();
                ObjectOutputStream out = new ObjectOutputStream(buf);
                out.writeBoolean(false);
                out.writeObject(new RemoteException("Reply of " + call + " cannot be sent: " + e));
                out.close();
            }
            s.getOutputStream().write(buf.toByteArray());
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object invoke(String service, ResourceKey key, String operation, Object[] args) throws Throwable {
        Object target = services.get(service);
        if (target == null) throw new RemoteException("No service " + service);
        ResourceHomeImpl home = homes.get(service);
        Resource resource = null;
        if (key != null) {
            resource = home.find(key);
            if (resource == null) throw new RemoteException("No resource with key " + key.getValue() + " in " + service);
        }
        for (Method m : target.getClass().getMethods()) {
            // An operation is picked by its name and argument count alone, so when overloads share
            // a count, the first one that getMethods returns is called whatever its argument
            // types. Axis in GT4 instead dispatches on the operation named in the SOAP message.
            if (m.getName().equals(operation) && m.getParameterTypes().length == args.length) {
                ResourceContext.setResourceContext(new ResourceContext(home, resource));
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } finally {
                    ResourceContext.setResourceContext(null);
                }
            }
        }
        throw new RemoteException("No operation " + operation + " with " + args.length + " arguments in " + service);
    }
}
