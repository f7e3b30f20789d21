package nl.ralnotia.vle.rtsm;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ralnotia.vle.wfd.AtomicModuleI;
import nl.ralnotia.vle.wfd.ConnectionI;
import nl.ralnotia.vle.wfd.InputPortI;
import nl.ralnotia.vle.wfd.OutputPortI;
import nl.ralnotia.vle.wfd.ParameterI;
import nl.ralnotia.vle.wfd.PortDescrI;

/**
 * Frame of common functionality for execution of atomic modules. 
 * 
 * @see AtomicModuleI
 * 
 */
public abstract class AtomicModuleDelegateA  implements ModuleDelegateI, LauncherI.Callback{

   
        private AtomicModuleI moduleI;
        protected RTSMIntI rtsmCurrent; 
    
        /**
         * Counts connectionReady calls; checkRun starts the module only when this equals
         * connections.size(), so each connection must be reported exactly once.
         */
        private AtomicInteger currentConnectionCount = new AtomicInteger();
        private Collection<ConnectionI> connections = new LinkedList<ConnectionI>();
        
                
    /**
     * Returns module descriptor
     * @return module descriptor
     * @see AtomicModuleI
     */
        public AtomicModuleI getModuleI() {
            return moduleI;
        }
        

    /**
     * Initializes delegate.
     * @param moduleI module descriptor
     * @param rtsm current RTSM
     * @see AtomicModuleI RTSMIntI
     */
        public void init(AtomicModuleI moduleI, RTSMIntI rtsm) {
            this.moduleI = moduleI;
            this.rtsmCurrent = rtsm;

            // Collects every connection of the topology that has this module at either end,
            // matched by instance ID. The size of this list is the number of connectionReady calls
            // needed before the module can run.
            for(ConnectionI connection: rtsm.getTopology().getConnections()) {
                if(connection.getFrom().getInstanceID().equals(moduleI.getInstanceID()) || connection.getTo().getInstanceID().equals(moduleI.getInstanceID())) {
                    connections.add(connection);
                }
            }
        }
        
        
    /**
     * Callback method for propagation into the upper RTSM ports of the atomic module served by this delegate.
     * @throws Exception any exception
     */
        public void moduleReady() throws Exception {
            
            // Set before the connections are registered: registering the second side of a
            // connection calls connectionReady and then checkRun here, which would not start the
            // module while ready is still false.
            ready = true;
            
            System.err.println("====================================================");
            System.err.println("Atomic module.  RTSM: " + rtsmCurrent.getRtsmId() + "  Module:" + moduleI.getInstanceID());
            System.err.println("Module is ready");
            System.err.println("====================================================");
            
             // Registers this side of each connection. The engine establishes a connection only
             // when its other end has registered it too.
             for(ConnectionI connection: connections) {
                rtsmCurrent.registerConnection(connection);
            }

            LinkedList<PortDescrI> inputPorts = new LinkedList<PortDescrI>();
            LinkedList<PortDescrI> outputPorts = new LinkedList<PortDescrI>();

            // A top-level RTSM has no upper RTSM (initTopology sets it to null), so ports are
            // reported only from a nested RTSM to the composite module that contains it.
            if(rtsmCurrent.getRtsmUp() != null) {
                for(InputPortI  inputPortI: moduleI.getInputPorts()) {
                    PortDescrI ipd = rtsmCurrent.getWFDFactory().createPortDescr();
                    ipd.setInstanceID(moduleI.getInstanceID());
                    ipd.setName(inputPortI.getName());
                    inputPorts.add(ipd);
                }
                for(OutputPortI  outputPortI: moduleI.getOutputPorts()) {
                    PortDescrI opd = rtsmCurrent.getWFDFactory().createPortDescr();
                    opd.setInstanceID(moduleI.getInstanceID());
                    opd.setName(outputPortI.getName());
                    outputPorts.add(opd);
                }
                if(inputPorts.size() != 0 || outputPorts.size() != 0) {
                    System.err.println("getRtsmUp().portsReady ##############RTSM:" + rtsmCurrent.getRtsmId() + "  Module:" + moduleI.getInstanceID());
                    rtsmCurrent.getRtsmUp().portsReady(rtsmCurrent.getRtsmId(),inputPorts, outputPorts);
                    System.err.println("DONE   getRtsmUp().portsReady ##############RTSM:" + rtsmCurrent.getRtsmId() + "  Module:" + moduleI.getInstanceID());
                }
            }
            
            // Covers a module with no connections: the count 0 already equals the size 0, so
            // nothing else would call checkRun.
            checkRun();
        }

    /**
     * Called when one of the connections of this module has been established; counts it and checks whether the module can run.
     * @param connection the established connection
     * @throws Exception any exception
     */
        public void connectionReady(ConnectionI connection) throws Exception {
            currentConnectionCount.getAndIncrement();
            checkRun();
        }
    
    /**
     * Analyzes current state of the module and makes run decision based on it.
     * @throws Exception any exception
     */
        public synchronized void checkRun() throws Exception {
            
            System.err.println( moduleI.getInstanceID() + " checkRun() ENTER");
                // Parameters are pushed before run. isStarted, set inside this synchronized
                // method, keeps run from being called twice when several callbacks arrive
                // together.
                if(ready && rtsmCurrent.checkReady()  &&  !isStarted && currentConnectionCount.get() == connections.size()) {
                    setParameters();
                    run();
                    isStarted = true;
                }
            System.err.println( moduleI.getInstanceID() + " checkRun() EXIT");
        }
        
        
    /**
     * Pushes all parameters from the module descriptor to the module executable host.
     * @throws Exception any exception
     */
        protected void setParameters() throws Exception {
            
            for(ParameterI parameter: moduleI.getParameters()) {
                rtsmCurrent.getConnector().setParameter(moduleI.getInstanceID(), parameter.getName(), parameter.getValue());
            }
        }
        
    /**
     * Starts execution of the module on the remote executable host.
     * @throws Exception any exception
     */
        protected void run() throws Exception {
            rtsmCurrent.getConnector().run(moduleI.getInstanceID());
        }
            
    /**
     * Creates and returns an URL to connect to the specified input port in the current module.
     * @param name name of the input port 
     * @return the URL to connect to the input port. 
     * @throws Exception any exception
     */
        public ConnectorI.URL resolveInputPort(String name) throws Exception{
            return rtsmCurrent.getConnector().resolveInputPort(moduleI.getInstanceID(), name);
        }

    /**
     * Connects the output port in the current module to the specified URL location. 
     * @param portName name of the port
     * @param to URL to connect to
     * @throws Exception any exception
     */
        synchronized public void connect(String portName, ConnectorI.URL to) throws Exception {
            
                // Synchronized on this delegate, so a connect never overlaps checkRun.
                System.err.println("====================================================");
                System.err.println("Atomic module.  RTSM '" + rtsmCurrent.getRtsmId() + "'  Module '" + moduleI.getInstanceID() + "'");
                System.err.println("Connect port '"+portName+"' to:");
                System.err.println(to.hostname);
                System.err.println("====================================================");

                rtsmCurrent.getConnector().connect(moduleI.getInstanceID(), portName, to);
                System.err.println( moduleI.getInstanceID() + "========CONNECT DONE===========================================");
            }

    /**
     * Submits the module to the launcher of the current RTSM, with this delegate as callback.
     */
        public void submit() {
            // This delegate is passed as the launcher callback.
            rtsmCurrent.getLauncher().submit(moduleI, this);
        }
        
    /**
     * volatile because ready is written outside any lock and read in checkRun.
     */
    private volatile boolean isStarted = false;
    private volatile boolean ready = false;

 
}
