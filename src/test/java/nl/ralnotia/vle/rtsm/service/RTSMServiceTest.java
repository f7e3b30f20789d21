package nl.ralnotia.vle.rtsm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.XMLDecoder;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Arrays;

import nl.ralnotia.vle.htopology.RTSM.ConnectVncRequestElement;
import nl.ralnotia.vle.htopology.RTSM.ConnectorURL;
import nl.ralnotia.vle.htopology.RTSM.GetInnerRtsmRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleStatusRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleXMLRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetParameterRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetRtsmStatusRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetStdErrLogRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetStdOutLogRequestElement;
import nl.ralnotia.vle.htopology.RTSM.RTSMPortType;
import nl.ralnotia.vle.htopology.RTSM.SetParameterRequestElement;
import nl.ralnotia.vle.htopology.RTSM.Factory.CreateRTSMTopologyRequestElement;
import nl.ralnotia.vle.htopology.RTSM.Factory.service.RTSMFactoryServiceAddressingLocator;
import nl.ralnotia.vle.htopology.RTSM.service.RTSMServiceAddressingLocator;
import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.htopology.VLEModule;
import nl.ralnotia.vle.htopology.VLEParameter;
import nl.ralnotia.vle.htopology.VLETopology;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.gsi.X509Credential;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.wsrf.container.ServiceContainer;
import org.globus.wsrf.container.ServiceHost;
import org.globus.wsrf.utils.AddressingUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ietf.jgss.GSSCredential;

/**
 * The RTSM's services as a user calls them: a container on loopback in this JVM with the project's
 * deployment, a second one in another JVM, sample topologies whose modules GramLauncherImpl starts
 * through the GRAM stand-in, and every call through the addressing locators.
 */
public class RTSMServiceTest {

    /**
     * URL prefixes onto which service names are appended, for example remoteBase +
     * "RTSMFactoryService".
     */
    private static String base, remoteBase;
    private static Process remote;
    /**
     * Sent with every create request, so the RTSM works with the user's delegated credential.
     */
    private static EndpointReferenceType credential;
    private static final RTSMServiceAddressingLocator locator = new RTSMServiceAddressingLocator();

    @BeforeClass
    public static void startContainers() throws Exception {
        ServiceContainer.start(0);
        base = ServiceHost.getBaseURL().toString();
        File log = new File("target/remote-container.log");
        int port = freePort();
        // The child JVM gets the same classpath, its own vlerpcport, and this JVM's proxy and
        // certificate-directory properties; its output and errors go to the log that
        // compositeOnAnotherContainer searches later. The two freePort calls give ports that were
        // free at the time they were asked for.
        remote = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Dorg.globus.ip=127.0.0.1", "-Dvlerpcport=" + freePort(),
                "-DX509_USER_PROXY=" + System.getProperty("X509_USER_PROXY"),
                "-DX509_CERT_DIR=" + System.getProperty("X509_CERT_DIR"),
                ServiceContainer.class.getName(), "-p", "" + port).redirectErrorStream(true).redirectOutput(log).start();
        remoteBase = "http://127.0.0.1:" + port + "/wsrf/services/";
        // Waits up to 300 × 100 ms (30 s) for "Container listening" in the log, without asserting
        // that it appeared.
        for (int i = 0; i < 300 && !new String(Files.readAllBytes(log.toPath())).contains("Container listening"); i++) {
            Thread.sleep(100);
        }
        // the user's own credential, not the containers' default one
        credential = RTSMResource.getEprByCredential(base + "DelegationFactoryService", new GlobusGSSCredentialImpl(
                new X509Credential("src/test/resources/othercred.pem"), GSSCredential.INITIATE_AND_ACCEPT));
    }

    @AfterClass
    public static void stopRemoteContainer() {
        remote.destroy();
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A sample topology of stubs/samples, run by this container; a composite's by innerFactory. */
    private static VLETopology sample(String name, String innerFactory) throws Exception {
        // XMLDecoder reads a JavaBeans XML file. The outer RTSM URI is set to this container's
        // factory and each direct composite's inner URI to innerFactory's, so the test decides
        // where inner RTSMs run.
        try (XMLDecoder in = new XMLDecoder(new FileInputStream("stubs/samples/" + name + ".xml"))) {
            VLETopology topology = (VLETopology) in.readObject();
            topology.setRtsmURI(base + "RTSMFactoryService");
            for (VLEModule m : topology.getModules()) {
                if (m instanceof VLECompositeModule) {
                    ((VLECompositeModule) m).getTopology().setRtsmURI(innerFactory + "RTSMFactoryService");
                }
            }
            return topology;
        }
    }

    /**
     * Linear search by instance ID, throwing IllegalArgumentException with the id when no module
     * matches.
     */
    private static VLEModule module(VLETopology topology, String id) {
        for (VLEModule m : topology.getModules()) {
            if (m.getInstanceID().equals(id)) {
                return m;
            }
        }
        throw new IllegalArgumentException(id);
    }

    /**
     * Appends by copying into an array one entry longer, so the module's parameter array must not
     * be null.
     */
    private static void addParameter(VLEModule m, String name, String value) {
        VLEParameter p = new VLEParameter();
        p.setName(name);
        p.setValue(value);
        VLEParameter[] ps = Arrays.copyOf(m.getParameters(), m.getParameters().length + 1);
        ps[ps.length - 1] = p;
        m.setParameters(ps);
    }

    /**
     * Creates the RTSM at this container's factory, addressed by a reference with no extra
     * properties, then returns a port for the endpoint that the factory hands back.
     */
    private static RTSMPortType run(VLETopology topology) throws Exception {
        CreateRTSMTopologyRequestElement request = new CreateRTSMTopologyRequestElement();
        request.setTopology(topology);
        request.setEndpointReference(credential);
        return locator.getRTSMPortTypePort(new RTSMFactoryServiceAddressingLocator().getRTSMFactoryPortTypePort(
                AddressingUtils.createEndpointReference(base + "RTSMFactoryService", null))
                .createRTSMTopology(request).getEndpointReference());
    }

    /**
     * Polls up to 300 times at 100 ms (30 s), then asserts, so a timeout reports the last status
     * seen.
     */
    private static void await(RTSMPortType rtsm, String status) throws Exception {
        for (int i = 0; i < 300 && !status.equals(rtsm.getRTSMStatus(new GetRtsmStatusRequestElement())); i++) {
            Thread.sleep(100);
        }
        assertEquals(status, rtsm.getRTSMStatus(new GetRtsmStatusRequestElement()));
    }

    /**
     * A module is reached as an RTSMPortType through its own endpoint reference;
     * pipelineRunsToDone checks that RTSM-level calls on it throw.
     */
    private static RTSMPortType module(RTSMPortType rtsm, String id) throws Exception {
        GetModuleRequestElement request = new GetModuleRequestElement();
        request.setInstanceID(id);
        return locator.getRTSMPortTypePort(rtsm.getModule(request).getEndpointReference());
    }

    private static String stdout(RTSMPortType rtsm, String id) throws Exception {
        return module(rtsm, id).getStdOut(new GetStdOutLogRequestElement());
    }

    /** The module's status once it holds the line end; once its job has ended, its output has come in. */
    private static String awaitJob(RTSMPortType module, String end) throws Exception {
        // Up to 100 polls at 100 ms; the status is returned whether or not it matched. The status
        // is a history with one state per line, for example "NOT SUBMITTED\nPENDING\nFAILED".
        for (int i = 0; i < 100 && !module.getModuleStatus(new GetModuleStatusRequestElement()).contains(end); i++) {
            Thread.sleep(100);
        }
        return module.getModuleStatus(new GetModuleStatusRequestElement());
    }

    private static String finalStdout(RTSMPortType rtsm, String id) throws Exception {
        awaitJob(module(rtsm, id), "DONE");
        return stdout(rtsm, id);
    }

    private static String getParameter(RTSMPortType rtsm, String id, String name) throws Exception {
        GetParameterRequestElement request = new GetParameterRequestElement();
        request.setInstanceID(id);
        request.setParameterName(name);
        return rtsm.getParameter(request);
    }

    private static void setParameter(RTSMPortType rtsm, String id, String name, String value) throws Exception {
        SetParameterRequestElement request = new SetParameterRequestElement();
        request.setInstanceID(id);
        request.setParameterName(name);
        request.setParameterValue(value);
        rtsm.setParameter(request);
    }

    /**
     * Waits for the inner RTSM to reach Done before returning its address; for a module without an
     * inner RTSM, getInnerRtsm throws RemoteException.
     */
    private static String innerRtsmAddress(RTSMPortType rtsm, String id) throws Exception {
        GetInnerRtsmRequestElement request = new GetInnerRtsmRequestElement();
        request.setInstanceID(id);
        EndpointReferenceType epr = rtsm.getInnerRtsm(request).getEndpointReference();
        await(locator.getRTSMPortTypePort(epr), "Done");
        return epr.getAddress().toString();
    }

    /** A pipeline runs to Done, and its modules' resources tell how. */
    @Test
    public void pipelineRunsToDone() throws Exception {
        VLETopology topology = sample("pipeline", base);
        // The sink starts with lines = "none", so the later value "1" can only have come from the
        // module.
        addParameter(module(topology, "sink"), "lines", "none");
        RTSMPortType rtsm = run(topology);
        await(rtsm, "Done");

        RTSMPortType sink = module(rtsm, "sink");
        awaitJob(sink, "DONE");
        // registration is recorded once the RTSM has set the module up, which may be after its job ended
        String status = awaitJob(sink, "The module has been registered in RTSM");
        // The history must start with the three submission states and contain DONE further on,
        // wherever the registration line falls.
        assertTrue(status, status.startsWith("NOT SUBMITTED\nPENDING\nACTIVE\n") && status.contains("\nDONE"));
        assertEquals("greeting=hello from source\n", sink.getStdOut(new GetStdOutLogRequestElement()));
        assertEquals("", sink.getStdErr(new GetStdErrLogRequestElement()));
        VLEModule xml = sink.getModuleXML(new GetModuleXMLRequestElement()).getModuleXML();
        assertEquals("sink", xml.getInstanceID());
        // the module's PARAMETER_CHANGED (one line passed on) is recorded in its descriptor
        assertEquals("1", xml.getParameters()[0].getValue());
        // A module's endpoint rejects an RTSM-level call with RemoteException.
        try {
            sink.getRTSMStatus(new GetRtsmStatusRequestElement());
            fail("a module reference is no RTSM");
        } catch (RemoteException e) {
        }
    }

    /** Runs the composite sample, its inner RTSM at innerBase, to Done; the lines pass the inner module. */
    private static RTSMPortType runComposite(String innerBase) throws Exception {
        // The expected output is the inner module's copied tag followed by the greeting that
        // passed through it.
        RTSMPortType rtsm = run(sample("composite", innerBase));
        await(rtsm, "Done");
        assertEquals("tag=copied into inner\ngreeting=hello from source\n", finalStdout(rtsm, "sink"));
        // The address prefix shows which container hosts the inner RTSM.
        assertTrue(innerRtsmAddress(rtsm, "filter").startsWith(innerBase));
        return rtsm;
    }

    /** The composite's inner RTSM runs in this container with its copied parameter. */
    @Test
    public void compositeOnTheSameContainer() throws Exception {
        RTSMPortType rtsm = runComposite(base);
        try {
            // Reading a parameter of a composite throws RemoteException.
            getParameter(rtsm, "filter", "tag");
            fail("a composite module has no parameters of its own to read");
        } catch (RemoteException e) {
        }
        try {
            innerRtsmAddress(rtsm, "sink");
            fail("an atomic module has no inner RTSM");
        } catch (RemoteException e) {
        }
    }

    /** The inner topology names the other container, which gets the user's delegated credential. */
    @Test
    public void compositeOnAnotherContainer() throws Exception {
        // The remote log must contain a GET CREDENTIAL line with the subject of the credential
        // from othercred.pem.
        runComposite(remoteBase);
        assertTrue(new String(Files.readAllBytes(new File("target/remote-container.log").toPath()))
                .contains("GET CREDENTIAL O=Grid,OU=RTSM test,CN=other user"));
    }

    /** The pipeline sample, its source held running until its parameter hold is set to false. */
    private static RTSMPortType runHeld() throws Exception {
        VLETopology topology = sample("pipeline", base);
        // With hold = "true" the source keeps running, so the RTSM stays Running for as long as
        // the test needs.
        addParameter(module(topology, "source"), "hold", "true");
        RTSMPortType rtsm = run(topology);
        // The wait is for Running, not Done, because the source is held.
        await(rtsm, "Running");
        return rtsm;
    }

    /** Parameters of a running module, and their errors, while the RTSM is Running. */
    @Test
    public void parametersOfARunningModule() throws Exception {
        RTSMPortType rtsm = runHeld();
        // the source runs once the sink has its first line
        for (int i = 0; i < 100 && stdout(rtsm, "sink").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The parameter set in the topology is readable from the running module.
        assertEquals("true", getParameter(rtsm, "source", "hold"));
        setParameter(rtsm, "source", "greeting", "changed");
        assertEquals("changed", getParameter(rtsm, "source", "greeting"));
        // Both an unknown id and a null id make getParameter and setParameter throw
        // RemoteException.
        for (String id : new String[] {"nosuch", null}) {
            try {
                getParameter(rtsm, id, "hold");
                fail("no module " + id);
            } catch (RemoteException e) {
            }
            try {
                setParameter(rtsm, id, "hold", "false");
                fail("no module " + id);
            } catch (RemoteException e) {
            }
        }
        // The failed calls leave the RTSM Running.
        assertEquals("Running", rtsm.getRTSMStatus(new GetRtsmStatusRequestElement()));
        // Releasing hold lets the source finish, and the RTSM then reaches Done.
        setParameter(rtsm, "source", "hold", "false");
        await(rtsm, "Done");
    }

    /** A running module connects to a VNC viewer. */
    @Test
    public void connectVnc() throws Exception {
        RTSMPortType rtsm = runHeld();
        // The test plays the VNC viewer on a free port; connectVnc makes the module connect to it.
        try (ServerSocket viewer = new ServerSocket(0)) {
            ConnectVncRequestElement request = new ConnectVncRequestElement();
            request.setInstanceID("source");
            ConnectorURL url = new ConnectorURL();
            url.setHostname("127.0.0.1");
            url.setPort(viewer.getLocalPort());
            request.setVncURL(url);
            rtsm.connectVnc(request);
            try (Socket s = viewer.accept()) {
                // The first line must be the RFB version greeting that a VNC server sends first.
                assertEquals("RFB 003.008", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            }
        }
        setParameter(rtsm, "source", "hold", "false");
        await(rtsm, "Done");
    }

    /** A module whose executable cannot start never registers: its GRAM job fails, the RTSM stays READY. */
    @Test
    public void moduleThatCannotStart() throws Exception {
        VLETopology topology = sample("pipeline", base);
        // An executable that cannot be found keeps the module from ever starting.
        module(topology, "source").setExecutable("nosuch");
        RTSMPortType rtsm = run(topology);
        // The history must be exactly these three states: the job never reached PENDING's
        // successors ACTIVE or DONE.
        assertEquals("NOT SUBMITTED\nPENDING\nFAILED", awaitJob(module(rtsm, "source"), "FAILED"));
        // With a module unregistered, the RTSM reports READY, in upper case unlike Running and
        // Done.
        assertEquals("READY", rtsm.getRTSMStatus(new GetRtsmStatusRequestElement()));
    }
}
