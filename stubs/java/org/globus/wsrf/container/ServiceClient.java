/*
 * Stand-in for the client side of GT4 Java WS Core (the Axis call engine behind the generated
 * stubs), which no registry serves: a call is sent to the ServiceContainer named by the endpoint
 * reference's address by Java serialization over a loopback socket, one call per connection.
 */
package org.globus.wsrf.container;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class ServiceClient {

    /** Invokes operation with args on the service and resource that epr names. */
    public static Object call(EndpointReferenceType epr, String operation, Object... args) throws RemoteException {
        Object reply;
        boolean ok;
        try {
            URL url = new URL(epr.getAddress().toString());
            String path = url.getPath();
            String service = path.substring(path.lastIndexOf('/') + 1);
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            try (Socket s = new Socket(url.getHost(), port)) {
                ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                out.writeObject(new Object[] {service, epr.getResourceKey(), operation, args});
                out.flush();
                ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                ok = in.readBoolean();
                reply = in.readObject();
            }
        } catch (Exception e) {
            throw new RemoteException(operation + "() call failed", e);
        }
        if (ok) return reply;
        if (reply instanceof RemoteException) throw (RemoteException) reply;
        throw new RemoteException(String.valueOf(reply), (Throwable) reply);
    }

    /** A port whose every method m does call(epr, m.getName(), args). */
    public static <T> T getPort(Class<T> portType, EndpointReferenceType epr) {
        return portType.cast(Proxy.newProxyInstance(portType.getClassLoader(), new Class<?>[] {portType},
            (proxy, m, args) -> {
                if (m.getDeclaringClass() == Object.class) {
                    switch (m.getName()) {
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return portType.getSimpleName() + "(" + epr.getAddress() + ")";
                    }
                }
                return call(epr, m.getName(), args == null ? new Object[0] : args);
            }));
    }
}
