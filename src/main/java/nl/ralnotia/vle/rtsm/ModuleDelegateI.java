/*
 * Common contract an RTSM uses to drive any module: submit it, resolve and connect its ports,
 * count established connections and try running.
 */
package nl.ralnotia.vle.rtsm;

import nl.ralnotia.vle.wfd.ConnectionI;
import nl.ralnotia.vle.wfd.ModuleI;

public interface ModuleDelegateI {

    ModuleI getModuleI();
 
    ConnectorI.URL resolveInputPort(String name) throws Exception;
    
    void connect(String name, ConnectorI.URL to) throws Exception;

    void connectionReady(ConnectionI connection) throws Exception;

    void checkRun() throws Exception;
    
    void submit() throws Exception;
}
