package nl.ralnotia.vle.rtsm;

/**
*  Abstracts functionality of processing connections between two ports.
*    
*   <p><b>Connection types.</b> <i>point-to-point</i> - connection between output and input ports. 
*   <i>VNC connection</i> - connection to a VNC server.
*/
public interface ConnectorI {

    /**
     * Returns value of the parameter with the given name.
     * @param moduleId module identifier
     * @param name parameter name
     * @return parameter value
     * @throws Exception on any error
     */
    public String getParameter(String moduleId, String name) throws Exception;

    /**
     * Sets value of the parameter with the given name.
     * @param moduleId module identifier
     * @param name parameter name
     * @param value parameter value
     * @throws Exception on any error
     */
    public void setParameter(String moduleId, String name, String value)throws Exception;

    /**
     * Initiates executable within the given module.
     * @param moduleId module identifier
     * @throws Exception on any error
     */
    public void run(String moduleId) throws Exception;

     /**
     * Creates point-to-point connection between the specified port and the URL given.
     * @param moduleId module identifier
     * @param portName name of the output port in the module.
     * @param to location to connect to
     * @throws Exception on any error
     */
    public void connect(String moduleId, String portName, URL to) throws Exception;

    /**
     * Creates an URL for the input port
     * @param moduleId module identifier
     * @param portName name of the input port
     * @return created URL
     * @throws Exception on any error
     */
    public ConnectorI.URL resolveInputPort(String moduleId, String portName) throws Exception;
    
    /**
     * Creates VNC connection within the given module to the specified URL.
     * @param moduleId module identifier
     * @param to location of the VNC server.
     * @throws Exception on any error
     */
    public void vncconnect(String moduleId, URL to) throws Exception;

    /**
     * Set launcher instance for the given connector 
     * @param launcher instance of the launcher to be set
     */
    public void setLauncher(LauncherI launcher);

            
    /**
     * Performs clean shut down of the Connector.
     **/
    public void shutdown();

     
    /**
     * Auxiliary structure to hold URL.
     */
    public static class URL {
        /**
         * Host name of the endpoint; printed by AtomicModuleDelegateA.connect.
         */
        public String hostname;
        /**
         * Port number of the endpoint; no range is checked here.
         */
        public int port;

    }


    
   /**
    * Notifications about modules running on a node. The module argument identifies the module by
    * the same identifier that was passed to run and setParameter, which in the delegates is its
    * instance ID.
    */
   public interface Callback {
            /**
            * Called when a parameter of a module running on this node is changed
            * 
            * @param module Module identifier
            * @param param Name of changed parameter 
            * @param value New value of parameter
            */
            void parameterChanged(String module, String param, String value);

            /**
            * Called when a module running on this node has been started
            * 
            * @param module Module identifier
            */
            void moduleIsReady(String module);
            
            /**
            * Called when a module running on this node indicated normal completion of execution
            * 
            * @param module Module identifier
            */
            void moduleHasFinished(String module);
            
            /**
            * Called when a module running on this node indicated abnormal completion of execution
            * 
            * @param module Module identifier
            */
            void moduleException(String module);
        }
    
}
