package nl.ralnotia.vle.rtsm;

import java.util.Collection;

import nl.ralnotia.vle.wfd.PortDescrI;

/**
 * Interface of the RTSM for external communication.
 * Defines method signatures for external RTSM commands
 * to propagate through up/down the hierarchisation tree
 * 
 *
 */
public interface RTSMExtI {

   /**
    * Defines actions to perform when all ports of the module gets ready. 
    * Checks if all the modules are ready and then analyzes the module for readiness for execution.
    * @param outputPorts collection of output ports
    * @param inputPorts collection of input ports
    * @param compositeModuleId target module identifier
    * @throws Exception on any error
    */
    public void portsReady(String compositeModuleId, Collection<PortDescrI> inputPorts, Collection<PortDescrI> outputPorts) throws Exception;
   
    /**
     * Creates an URL for the input port
     * 
     * @param moduleId module identifier
     * @param portName name of the input port
     * @return created URL
     * @throws Exception on any error
     */
   
    ConnectorI.URL resolveInputPort(String moduleId, String portName) throws Exception;

   
    /**
     * Creates point-to-point output connections between the specified port and the URL given.
     * The method duplicates the signature of corresponding method of {@link ConnectorI }.
     * Needed to communicate up/down management commands through the hierarchisation tree.
     * @param moduleId module identifier
     * @param portName name of the output port to connected
     * @param url output stream URL
     * @throws Exception on any error
     */
     void connect(String moduleId,String portName, ConnectorI.URL url) throws Exception;
    

    /**
     * Acts as a control point for the RTSM.
     * When the RTSM gets ready issues {@link ModuleDelegateI#checkRun()} 
     * for the corresponding modules
     * @throws Exception on any error
     **/

     void setStarted() throws Exception;   
     
     /**
      * Executes the previously set topology.
      * @throws Exception on any error
      */
     
     public void executeTopology() throws Exception;
}
