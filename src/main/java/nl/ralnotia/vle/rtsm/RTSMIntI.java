/*
 * Internal view of an RTSM used by the module delegates it owns: topology and readiness,
 * connection registration, the connector, launcher and port-descriptor factory, and factories for
 * delegates and inner RTSMs. It extends the external interface used between levels.
 */
package nl.ralnotia.vle.rtsm;

import nl.ralnotia.vle.wfd.AtomicModuleI;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.ConnectionI;
import nl.ralnotia.vle.wfd.TopologyI;
import nl.ralnotia.vle.wfd.VLEXMLFactory;

public interface RTSMIntI extends RTSMExtI{

    RTSMExtI createRTSM(CompositeModuleI compositeModuleI) throws Exception;

    boolean checkReady() throws Exception;

    ConnectorI getConnector();

    LauncherI getLauncher();

    void registerConnection(ConnectionI connection) throws Exception;

    TopologyI getTopology();

    String getRtsmId();

    /**
     * Returns the reference to an upper RTSM in the hierarchy
     * @return upper RTSM
     */
    RTSMExtI getRtsmUp(); 

    AtomicModuleDelegateA createAtomicModuleDelegate(AtomicModuleI module);

    void initTopology(TopologyI topology);

    void initCompositeModule(CompositeModuleI compositeModuleI, RTSMExtI rtsmUp);

    VLEXMLFactory getWFDFactory();
    
}
