// Port type of the RTSM factory service, written as a plain interface (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM.Factory;

import java.rmi.RemoteException;

public interface RTSMFactoryPortType {

	CreateRTSMResponseElement createRTSMCompositeModule(CreateRTSMCompositeModuleRequestElement e) throws RemoteException;

	CreateRTSMResponseElement createRTSMTopology(CreateRTSMTopologyRequestElement e) throws RemoteException;
}
