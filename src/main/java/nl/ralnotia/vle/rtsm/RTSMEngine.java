/*
 * Drives one level of a workflow topology: it builds a delegate per module, recursively executes
 * an inner RTSM for each composite module, and then submits every delegate. Connections are set up
 * by a two-step handshake in registerConnection, after which both end delegates count one more
 * established connection toward their run condition. The readiness flag gates running; it is true
 * from the start at the top level and, for an inner level, set only when the enclosing composite
 * delegate calls setStarted. Creating delegates and inner RTSMs, and supplying the connector,
 * launcher and factory, are left to subclasses.
 */
package nl.ralnotia.vle.rtsm;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import nl.ralnotia.vle.wfd.AtomicModuleI;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.CompositeModuleParameterI;
import nl.ralnotia.vle.wfd.ConnectionI;
import nl.ralnotia.vle.wfd.ModuleI;
import nl.ralnotia.vle.wfd.ParameterDescrI;
import nl.ralnotia.vle.wfd.ParameterI;
import nl.ralnotia.vle.wfd.PortDescrI;
import nl.ralnotia.vle.wfd.TopologyI;

public abstract class RTSMEngine implements RTSMIntI{

    
    /**
     * Connections registered by exactly one side so far; access is guarded by synchronizing on the
     * set itself.
     */
    private Set<ConnectionI> registeredConnections = new HashSet<ConnectionI>();
    private Map<String, ModuleDelegateI> moduleDelegates = new Hashtable<String, ModuleDelegateI>();
    private TopologyI topology;
    /**
     * Kept by the top-level engine; an inner engine takes the composite's instance ID, which the
     * upper engine uses as the lookup key in portsReady.
     */
    private String rtsmId = "TOP_LEVEL";
    
    RTSMExtI rtsmUp;
    private boolean isReady;
    
 
    public TopologyI getTopology() {
        return topology;
    }
    
    public RTSMExtI getRtsmUp() {
        return rtsmUp;
    }


    public boolean checkReady() {
        return isReady;
    }

    /**
     * Called on an inner engine by its composite delegate; each delegate re-evaluates its run
     * condition now that the level is ready.
     */
    public void setStarted() throws Exception {
        isReady = true;
        for(ModuleDelegateI md: moduleDelegates.values()) {
            System.err.println("RTSMEngine.setStarted()");
            System.err.println(md);
            md.checkRun();
        }
    }


    /**
     * The ID is an inner engine's rtsmId, which equals the composite module's instance ID, so the
     * lookup yields that composite's delegate.
     */
    public void portsReady(String compositeModuleId, Collection<PortDescrI> inputPorts, Collection<PortDescrI> outputPorts) throws Exception {
            ((CompositeModuleDelegate)moduleDelegates.get(compositeModuleId)).portsReady(inputPorts, outputPorts);
    }
    
    
    /**
     * Copies each composite parameter value onto the inner module parameter it maps to, matched by
     * instance ID and then name; a mapping with no matching module or parameter changes nothing.
     * It runs before the inner RTSM is created, so inner atomic modules later push the updated
     * values in setParameters.
     */
    protected static void transformCompositeModuleParameters(CompositeModuleI moduleI) {
         for(ParameterI parameter: moduleI.getParameters()) {
            CompositeModuleParameterI cmp = (CompositeModuleParameterI)parameter;
            ParameterDescrI realParameter = cmp.getRealParameter();
            
            for(ModuleI module: moduleI.getTopology().getModules()) {
                boolean found = false;
                if(module.getInstanceID().equals(realParameter.getInstanceID())) {
                    
                    for(ParameterI parameterInner: module.getParameters()) {
                        if(parameterInner.getName().equals(realParameter.getName())) {
                            parameterInner.setValue(parameter.getValue());
                            found = true;
                            break;
                        }
                    }
                }
                // stop at the first module whose parameter was found and set
                if(found) {
                    break;
                }
            }
        }
    }


    public void initTopology(TopologyI topology) {
        this.topology = topology;
        rtsmUp = null;
        isReady = true;
        
    }

    /**
     * Inner level: not ready until the enclosing composite delegate calls setStarted.
     */
    public void initCompositeModule(CompositeModuleI compositeModuleI, RTSMExtI rtsmUp) {
            topology = compositeModuleI.getTopology();
            rtsmId = compositeModuleI.getInstanceID();
            this.rtsmUp = rtsmUp;
            isReady = false;

    }
    
    public void executeTopology() throws Exception {

        System.err.println("executeTopology():" + this);
        
        for (ModuleI module : topology.getModules()) {
            if (module instanceof AtomicModuleI) {
                
                AtomicModuleDelegateA  amd = createAtomicModuleDelegate((AtomicModuleI)module);
                moduleDelegates.put(module.getInstanceID(), amd);
                
            } else if (module instanceof CompositeModuleI) {
               
                transformCompositeModuleParameters((CompositeModuleI)module); 
               
                CompositeModuleDelegate cmd = new CompositeModuleDelegate();
                cmd.init((CompositeModuleI)module, this);
                moduleDelegates.put(module.getInstanceID(), cmd);
                
                RTSMExtI externalRTSM = createRTSM((CompositeModuleI)module);
                
                cmd.setRTSMs(externalRTSM);
                // The inner engine is executed here, before this level submits its own delegates,
                // so inner atomic modules are submitted to the launcher before the composite
                // delegate is.
                externalRTSM.executeTopology();
            }
        }
       
        // Submission order follows the Hashtable, not the topology.
        for(ModuleDelegateI md: moduleDelegates.values()) {
            md.submit();
        }
    }
    
       
    /**
     * Registers one side of a connection; once both sides have registered it,
     * the connection is established and both modules are notified.
     */
    public void registerConnection(ConnectionI connection) throws Exception {
        synchronized (registeredConnections) {
            if(!registeredConnections.contains(connection)) {
                registeredConnections.add(connection);
                return;
            } else {
               registeredConnections.remove(connection); 
            }
        }
        // Reached only by the second registration; the remote wiring runs outside the lock so
        // other registrations are not held up. Example, A's output feeding B: A's ready callback
        // registers the connection and returns; B's registers it again, so B's input URL is
        // resolved, A's output is connected to it, and A and B each count one more established
        // connection.
        ModuleDelegateI from = getModuleDelegate(connection.getFrom().getInstanceID());
        ModuleDelegateI to = getModuleDelegate(connection.getTo().getInstanceID());
        from.connect(connection.getFrom().getName(), to.resolveInputPort(connection.getTo().getName()));
        from.connectionReady(connection);
        to.connectionReady(connection);
    }

    public ModuleDelegateI getModuleDelegate(String moduleID) {
        return moduleDelegates.get(moduleID);
    }
    
    /**
     * Returns the map's live values view rather than a copy.
     */
    public Collection<ModuleDelegateI> getModuleDelegates() {
        return moduleDelegates.values();
    }
   
    public void connectionReady(ConnectionI connection, String moduleId) throws Exception{
        getModuleDelegate(moduleId).connectionReady(connection);
    }    


    public String getRtsmId() {
        return rtsmId;
    }


    /**
     * Used by an outer composite delegate to reach the module that owns a real port on this level.
     */
    public ConnectorI.URL resolveInputPort(String moduleID, String portName) throws Exception{
        return getModuleDelegate(moduleID).resolveInputPort(portName);
    }
    
    public void connect(String moduleID, String portName, ConnectorI.URL toURL) throws Exception{
        getModuleDelegate(moduleID).connect(portName, toURL);
    }
    
}
