/*
 * Drives RTSMEngine through a subclass whose connector, launcher and inner RTSMs are dynamic
 * proxies, and each proxy appends one line per call to a shared list. Each test can therefore
 * compare the exact requests the engine makes against expected strings. Topologies are built from
 * htopology objects and wrapped through the "Axis" factory. A test moves modules on by calling
 * moduleReady on their delegates, and it clears the list between phases so that each assertion
 * covers one step.
 */
package nl.ralnotia.vle.rtsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.htopology.VLEConnection;
import nl.ralnotia.vle.htopology.VLEModule;
import nl.ralnotia.vle.htopology.VLEParameter;
import nl.ralnotia.vle.htopology.VLEPort;
import nl.ralnotia.vle.htopology.VLEPortDescr;
import nl.ralnotia.vle.htopology.VLETopology;
import nl.ralnotia.vle.wfd.AtomicModuleI;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.GetXMLFactory;
import nl.ralnotia.vle.wfd.ModuleI;
import nl.ralnotia.vle.wfd.PortDescrI;
import nl.ralnotia.vle.wfd.TopologyI;
import nl.ralnotia.vle.wfd.VLEXMLFactory;

import org.junit.Test;

/**
 * The engine's rules with the "Axis" workflow description, and a connector, launcher and other
 * RTSMs that record what they are asked.
 */
public class RTSMEngineTest {

    /**
     * Every recording proxy appends here; the list is synchronized so that appends from more than
     * one thread stay consistent.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Turns an argument into the short text used in the expected strings: a URL becomes host:port,
     * a collection of port descriptors becomes [instance.name, ...], a module becomes its instance
     * ID, a launcher callback becomes "delegate", and anything else goes through String.valueOf,
     * so null reads "null". For example, the URL returned by the connector proxy reads
     * "connector:1".
     */
    private static String describe(Object o) {
        if (o instanceof ConnectorI.URL) {
            return ((ConnectorI.URL) o).hostname + ":" + ((ConnectorI.URL) o).port;
        }
        if (o instanceof Collection) {
            List<String> ports = new ArrayList<String>();
            for (Object p : (Collection<?>) o) {
                ports.add(((PortDescrI) p).getInstanceID() + "." + ((PortDescrI) p).getName());
            }
            return ports.toString();
        }
        if (o instanceof ModuleI) {
            return ((ModuleI) o).getInstanceID();
        }
        return o instanceof LauncherI.Callback ? "delegate" : String.valueOf(o);
    }

    /** Records each call as "who method args"; a resolved URL is who:1. */
    private <T> T recorder(Class<T> type, final String who) {
        // args is null for a method without parameters, hence the empty array below.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            StringBuilder call = new StringBuilder(who + " " + m.getName());
            for (Object a : args == null ? new Object[0] : args) {
                call.append(' ').append(describe(a));
            }
            calls.add(call.toString());
            // Only a method returning ConnectorI.URL, such as resolveInputPort, gets a value: a
            // URL naming the proxy. For example, the proxy "inner" returns inner:1, so the
            // expected strings show which side resolved a port.
            if (m.getReturnType() != ConnectorI.URL.class) {
                return null;
            }
            ConnectorI.URL url = new ConnectorI.URL();
            url.hostname = who;
            url.port = 1;
            return url;
        }));
    }

    /**
     * The connector and launcher are created once per engine, so every call from the engine lands
     * in the same recorder; each composite gets a new recorder named "inner".
     */
    private class Engine extends RTSMEngine {
        private final ConnectorI connector = recorder(ConnectorI.class, "connector");
        private final LauncherI launcher = recorder(LauncherI.class, "launcher");

        public RTSMExtI createRTSM(CompositeModuleI compositeModuleI) {
            return recorder(RTSMExtI.class, "inner");
        }
        public ConnectorI getConnector() {
            return connector;
        }
        public LauncherI getLauncher() {
            return launcher;
        }
        public AtomicModuleDelegateA createAtomicModuleDelegate(AtomicModuleI module) {
            AtomicModuleDelegateA d = new AtomicModuleDelegateA() {
                public void stdoutChanged(String value) {
                }
                public void stderrChanged(String value) {
                }
                public void statusChanged(String status) {
                }
                public void exception(Exception e) {
                }
            };
            // The delegate is bound to its module and this engine before the engine uses it; its
            // callbacks do nothing, so output and status changes leave no trace in calls.
            d.init(module, this);
            return d;
        }
        public VLEXMLFactory getWFDFactory() {
            // The checked exception of GetXMLFactory.get is rethrown unchecked, so this method
            // needs no throws clause.
            try {
                return GetXMLFactory.get("Axis");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        /**
         * Plays a module reporting that it is ready; the cast holds only for a delegate made by
         * createAtomicModuleDelegate.
         */
        void ready(String moduleId) throws Exception {
            ((AtomicModuleDelegateA) getModuleDelegate(moduleId)).moduleReady();
        }
    }

    private static VLEPortDescr descr(String instanceID, String name) {
        VLEPortDescr d = new VLEPortDescr();
        d.setInstanceID(instanceID);
        d.setPortName(name);
        return d;
    }

    /**
     * With no descriptors given, every port has a null real port; otherwise real must have at
     * least names.length entries, matched by index. For example, ports({"in","in2"}, X.in, X.in2)
     * maps port in to X.in and in2 to X.in2.
     */
    private static VLEPort[] ports(String[] names, VLEPortDescr... real) {
        VLEPort[] ports = new VLEPort[names.length];
        for (int i = 0; i < names.length; i++) {
            ports[i] = new VLEPort();
            ports[i].setName(names[i]);
            ports[i].setRealPort(real.length == 0 ? null : real[i]);
        }
        return ports;
    }

    private static VLEParameter parameter(String name, String value, VLEPortDescr real) {
        VLEParameter p = new VLEParameter();
        p.setName(name);
        p.setValue(value);
        p.setRealParameter(real);
        return p;
    }

    /**
     * The method is generic, so a VLECompositeModule comes back with its own type for further
     * setup; the ports made here have no real ports, and the composite tests overwrite them
     * afterwards.
     */
    private static <M extends VLEModule> M module(M m, String id, String[] in, String[] out, VLEParameter... ps) {
        m.setInstanceID(id);
        m.setInputPorts(ports(in));
        m.setOutputPorts(ports(out));
        m.setParameters(ps);
        return m;
    }

    private static VLEConnection connection(String from, String fromPort, String to, String toPort) {
        VLEConnection c = new VLEConnection();
        c.setFrom(descr(from, fromPort));
        c.setTo(descr(to, toPort));
        return c;
    }

    /**
     * A call with no connections stores an empty array, not null.
     */
    private static VLETopology topology(VLEModule[] modules, VLEConnection... connections) {
        VLETopology t = new VLETopology();
        t.setModules(modules);
        t.setConnections(connections);
        return t;
    }

    /**
     * Goes through the factory the engine uses, then swaps the built topology in.
     */
    private static TopologyI wrap(VLETopology t) throws Exception {
        TopologyI topology = GetXMLFactory.get("Axis").createTopology();
        topology.setXMLObject(t);
        return topology;
    }

    private static final String[] NONE = {};

    /** A connection is made on its second registration; each module runs once all of its are made. */
    @Test
    public void connectionIsMadeOnItsSecondRegistration() throws Exception {
        Engine engine = new Engine();
        engine.initTopology(wrap(topology(new VLEModule[] {
                module(new VLEModule(), "A", NONE, new String[] {"out"}, parameter("greeting", "hi", null)),
                module(new VLEModule(), "B", new String[] {"in"}, NONE)},
                connection("A", "out", "B", "in"))));
        // The two submits are not checked in any order, hence the sort.
        engine.executeTopology();
        Collections.sort(calls);
        assertEquals(Arrays.asList("launcher submit A delegate", "launcher submit B delegate"), calls);
        calls.clear();

        // A alone being ready produces no call at all, not even A's parameter, so nothing reaches
        // a module before both ends of the connection are ready.
        engine.ready("A");
        assertEquals(Collections.emptyList(), calls);
        // The order is fixed: resolve B.in, give the resulting URL (connector:1) to A.out, send
        // A's parameter, then run A and then B.
        engine.ready("B");
        assertEquals(Arrays.asList("connector resolveInputPort B in", "connector connect A out connector:1",
                "connector setParameter A greeting hi", "connector run A", "connector run B"), calls);
    }

    /**
     * A composite: its parameter is copied into the inner module, the inner ports map to the
     * composite's, an unconnected input goes one level up, connections resolve and connect through
     * the inner RTSM, and nothing starts before the nested engine itself is started.
     */
    @Test
    public void compositeModule() throws Exception {
        // The inner module X starts with tag = "unset"; the composite's tag, whose real parameter
        // is X.tag, carries "copied".
        VLEModule inner = module(new VLEModule(), "X", new String[] {"in", "in2"}, new String[] {"out"},
                parameter("tag", "unset", null));
        VLECompositeModule c = module(new VLECompositeModule(), "C", NONE, NONE,
                parameter("tag", "copied", descr("X", "tag")));
        // The composite's ports map by index onto X's ports: C.in to X.in, C.in2 to X.in2 and
        // C.out to X.out.
        c.setInputPorts(ports(new String[] {"in", "in2"}, descr("X", "in"), descr("X", "in2")));
        c.setOutputPorts(ports(new String[] {"out"}, descr("X", "out")));
        c.setTopology(topology(new VLEModule[] {inner}));
        // The outer composite P holds A, then C, then B, connected A.out to C.in and C.out to
        // B.in; it runs as a nested engine whose parent RTSM is the "up" recorder.
        VLECompositeModule outer = module(new VLECompositeModule(), "P", NONE, NONE);
        outer.setTopology(topology(new VLEModule[] {
                module(new VLEModule(), "A", NONE, new String[] {"out"}), c,
                module(new VLEModule(), "B", new String[] {"in"}, NONE)},
                connection("A", "out", "C", "in"), connection("C", "out", "B", "in")));
        CompositeModuleI outerModule = GetXMLFactory.get("Axis").createCompositeModule();
        outerModule.setXMLObject(outer);

        Engine engine = new Engine();
        engine.initCompositeModule(outerModule, recorder(RTSMExtI.class, "up"));
        engine.executeTopology();
        // Checks that executeTopology wrote the composite's value into the inner module's own
        // VLEParameter object.
        assertEquals("copied", inner.getParameters()[0].getValue());
        calls.clear();

        // Plays the inner RTSM reporting its open ports, named with the inner module's IDs.
        VLEXMLFactory f = engine.getWFDFactory();
        PortDescrI xin = f.createPortDescr(), xin2 = f.createPortDescr(), xout = f.createPortDescr();
        xin.setXMLObject(descr("X", "in"));
        xin2.setXMLObject(descr("X", "in2"));
        xout.setXMLObject(descr("X", "out"));
        // The report reaches the parent under C's names. C.in, which A feeds inside P, is held
        // back, while C.in2 goes up together with C.out.
        engine.portsReady("C", Arrays.asList(xin, xin2), Arrays.asList(xout));
        assertEquals(Arrays.asList("up portsReady P [C.in2] [C.out]"), calls);
        calls.clear();

        // For A to C, X.in is resolved through the inner RTSM, A.out connects to inner:1, and
        // A.out is reported up. For C to B, B.in is resolved by the connector, X.out connects
        // through the inner RTSM, and B.in is reported up.
        engine.ready("A");
        engine.ready("B");
        assertEquals(Arrays.asList("inner resolveInputPort X in", "connector connect A out inner:1",
                "up portsReady P [] [A.out]",
                "connector resolveInputPort B in", "inner connect X out connector:1",
                "up portsReady P [B.in] []"), calls);
        calls.clear();

        // Only setStarted runs the atomic modules and starts the inner RTSM; their order is not
        // checked, hence the sort.
        engine.setStarted();
        Collections.sort(calls);
        assertEquals(Arrays.asList("connector run A", "connector run B", "inner setStarted"), calls);
    }

    /** The inner RTSM's failure to resolve or connect a composite's port reaches the caller. */
    @Test
    public void innerRtsmFailureReachesTheCaller() throws Exception {
        VLECompositeModule c = module(new VLECompositeModule(), "C", NONE, NONE);
        c.setInputPorts(ports(new String[] {"in"}, descr("X", "in")));
        c.setOutputPorts(ports(new String[] {"out"}, descr("X", "out")));
        CompositeModuleI composite = GetXMLFactory.get("Axis").createCompositeModule();
        composite.setXMLObject(c);
        Engine engine = new Engine();
        // The engine gets a topology holding C before the delegate is initialised with C and the
        // engine.
        engine.initTopology(wrap(topology(new VLEModule[] {c})));
        CompositeModuleDelegate cmd = new CompositeModuleDelegate();
        cmd.init(composite, engine);
        // Every call on this inner RTSM throws an Exception whose message names the method, so the
        // assertions show that the delegate passes the inner exception on with its message
        // unchanged.
        cmd.setRTSMs((RTSMExtI) Proxy.newProxyInstance(RTSMExtI.class.getClassLoader(), new Class<?>[] {RTSMExtI.class},
                (p, m, args) -> {
                    throw new Exception("inner " + m.getName() + " failed");
                }));
        try {
            cmd.resolveInputPort("in");
            fail("a failed resolve is no URL");
        } catch (Exception e) {
            assertEquals("inner resolveInputPort failed", e.getMessage());
        }
        try {
            // An empty URL is enough, because the inner proxy throws before it uses the URL.
            cmd.connect("out", new ConnectorI.URL());
            fail("a failed connect is no connection");
        } catch (Exception e) {
            assertEquals("inner connect failed", e.getMessage());
        }
    }
}
