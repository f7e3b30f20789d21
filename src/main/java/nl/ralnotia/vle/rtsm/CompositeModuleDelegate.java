/*
 * Represents, inside the current RTSM, a composite module whose inner topology runs in its own
 * inner RTSM. Port readiness reported by the inner RTSM arrives in portsReady, which maps inner
 * ports to the composite's own ports, registers the current-level connections on them and forwards
 * still-unconnected ports further up. Requests to resolve or connect ports are translated to the
 * inner real ports and passed down. Once the current RTSM is ready and every connection touching
 * the composite is established, checkRun starts the inner RTSM, which then lets its own modules
 * try to run.
 */
package nl.ralnotia.vle.rtsm;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.CompositeModuleInputPortI;
import nl.ralnotia.vle.wfd.CompositeModuleOutputPortI;
import nl.ralnotia.vle.wfd.ConnectionI;
import nl.ralnotia.vle.wfd.InputPortI;
import nl.ralnotia.vle.wfd.ModuleI;
import nl.ralnotia.vle.wfd.OutputPortI;
import nl.ralnotia.vle.wfd.PortDescrI;

public class CompositeModuleDelegate implements ModuleDelegateI{

        /**
         * Inner RTSM that executes the composite's topology; set through setRTSMs after init and
         * used by checkRun, resolveInputPort and connect.
         */
        private RTSMExtI rtsmDown;
        private RTSMIntI rtsmCurrent;
        
        /**
         * Connections of the current topology that start or end at this composite; their number is
         * the count currentConnectionCount must reach before the inner RTSM may start.
         */
        private Collection<ConnectionI> connections = new LinkedList<ConnectionI>();
        private AtomicInteger currentConnectionCount = new AtomicInteger();

        public void setRTSMs(RTSMExtI rtsmDown) {
            this.rtsmDown = rtsmDown;
        }
        
        public RTSMExtI getInnerRtsm() {
            return rtsmDown;
        }
        
        private CompositeModuleI moduleI;
        public ModuleI getModuleI() {
            return moduleI;
        }

        public void init(CompositeModuleI moduleI, RTSMIntI rtsm) {
            this.moduleI = moduleI;
            this.rtsmCurrent = rtsm;

            for(ConnectionI connection: rtsm.getTopology().getConnections()) {
                if(connection.getFrom().getInstanceID().equals(moduleI.getInstanceID()) || connection.getTo().getInstanceID().equals(moduleI.getInstanceID())) {
                    connections.add(connection);
                }
            }
        }

        /**
         * Called through RTSMEngine.portsReady when an inner module reports ready ports. For each
         * reported inner input port, every composite input port mapped to it is checked: if a
         * current-level connection ends at that composite port, the first such connection is
         * registered here; otherwise a descriptor naming the composite port is passed upward so an
         * outer level can wire it.
         */
        public void portsReady(Collection<PortDescrI> inputPorts, Collection<PortDescrI> outputPorts) throws Exception {
            
            System.err.println("Enter to portsReady() COMPOSITE. RTSM ID: " + rtsmCurrent.getRtsmId());

            LinkedList<PortDescrI> inputPortsUp = new LinkedList<PortDescrI>();
            LinkedList<PortDescrI> outputPortsUp = new LinkedList<PortDescrI>();

            for(PortDescrI pd: inputPorts) {

                for(InputPortI  ip: moduleI.getInputPorts()) {
                    
                    CompositeModuleInputPortI cmip = (CompositeModuleInputPortI)ip;
                    
                    if(cmip.getRealPort().getInstanceID().equals(pd.getInstanceID()) && cmip.getRealPort().getName().equals(pd.getName())) {
                        boolean connected = false;
                        for(ConnectionI connection: connections) {
                            if(connection.getTo().getName().equals(cmip.getName()) && connection.getTo().getInstanceID().equals(moduleI.getInstanceID())) {
                                rtsmCurrent.registerConnection(connection);
                                connected = true;
                                break;
                            }
                        }
                        if(!connected) {
                            PortDescrI ipd = rtsmCurrent.getWFDFactory().createPortDescr();
                            ipd.setInstanceID(moduleI.getInstanceID());
                            ipd.setName(ip.getName());
                            inputPortsUp.add(ipd);
                        }
                    }
                }

            }
            
            // Output ports are always reported upward, and every current-level connection leaving
            // the mapped composite output port is registered, since one output may feed several
            // inputs.
            for(PortDescrI pd: outputPorts) {

                for(OutputPortI  op: moduleI.getOutputPorts()) {
                    
                    CompositeModuleOutputPortI cmop = (CompositeModuleOutputPortI)op;
                    
                    if(cmop.getRealPort().getInstanceID().equals(pd.getInstanceID()) && cmop.getRealPort().getName().equals(pd.getName())) {
                        PortDescrI opd = rtsmCurrent.getWFDFactory().createPortDescr();
                        opd.setInstanceID(moduleI.getInstanceID());
                        opd.setName(op.getName());
                        outputPortsUp.add(opd);
                        for(ConnectionI connection: connections) {
                            if(connection.getFrom().getName().equals(cmop.getName()) && connection.getFrom().getInstanceID().equals(moduleI.getInstanceID())) {
                                rtsmCurrent.registerConnection(connection);
                            }
                        }
                    }
                }

            }
            
            // The upper call depends on whether anything was reported from below, so it can carry
            // empty lists, for example when every reported input port was wired at this level.
            if(rtsmCurrent.getRtsmUp() != null && (inputPorts.size() != 0 || outputPorts.size() != 0)) {
                System.err.println("CALL UPPER RTSM  portsReady() COMPOSITE");
                rtsmCurrent.getRtsmUp().portsReady(rtsmCurrent.getRtsmId(), inputPortsUp, outputPortsUp);
                System.err.println("EXIT FROM CALL UPPER portsReady() COMPOSITE");
            } 

            System.err.println("Exit from portsReady() COMPOSITE");

        }


        /**
         * Reached from RTSMEngine.registerConnection once both ends of a connection have
         * registered it.
         */
        public void connectionReady(ConnectionI connection) throws Exception {
            currentConnectionCount.getAndIncrement();
            checkRun();
        }
    
        private volatile boolean isStarted = false;
        
        /**
         * Starting means marking the inner RTSM ready through setStarted, which makes each inner
         * delegate re-check whether it can run; isStarted limits this to one time. Example: with
         * three connections, the third connectionReady call brings the count to 3 and triggers the
         * start, provided the current RTSM is ready.
         */
        public void checkRun() throws Exception {
            System.err.println( "COMPOSITE checkRun() ENTER");
            if(rtsmCurrent.checkReady()  &&  !isStarted && currentConnectionCount.get() == connections.size()) {
                rtsmDown.setStarted();
                isStarted = true;
            }
            System.err.println( "COMPOSITE checkRun() EXIT");
        }
        
        /**
         * Returns null when no input port has this name; an exception of the inner RTSM reaches the
         * caller.
         */
        public ConnectorI.URL resolveInputPort(String name) throws Exception {
            
            try {
                for(InputPortI ip: moduleI.getInputPorts()) {
                    if(ip.getName().equals(name)) {

                        // The composite's input port stands for an inner port; the URL comes from
                        // the inner module that owns the real port, resolved again one level down
                        // if that module is itself composite.
                        CompositeModuleInputPortI cmip = (CompositeModuleInputPortI)ip;
                        String moduleId = cmip.getRealPort().getInstanceID();
                        String portName = cmip.getRealPort().getName();

                        return rtsmDown.resolveInputPort(moduleId, portName);
                    }
                }
            }catch (Exception e) {
                throw e;
            }
            return  null;
        }
     
        public void connect(String name, ConnectorI.URL to) throws Exception {
            
            System.err.println( "COMPOSITE CONNECT. RTSM ID:" +  rtsmCurrent.getRtsmId()  + "  port name:" + name);
            
            
            try {
                String portName = "";
                String moduleId = "";
                // No break, so if several output ports share the name, the last one wins.
                for(OutputPortI  op: moduleI.getOutputPorts()) {
                    if(op.getName().equals(name)) {
                        CompositeModuleOutputPortI cmop = (CompositeModuleOutputPortI)op;
                        moduleId = cmop.getRealPort().getInstanceID();
                        portName = cmop.getRealPort().getName();
                    }
                }

                rtsmDown.connect(moduleId, portName, to);
                System.err.println( "COMPOSITE CONNECT EXIT");
            }catch (Exception e) {
                throw e;
            }
        }

        /**
         * A composite has nothing of its own to launch; its inner RTSM was already executed by
         * RTSMEngine.executeTopology, so submitting only tests the start condition.
         */
        public void submit() throws Exception {
            checkRun();
        }
    }
