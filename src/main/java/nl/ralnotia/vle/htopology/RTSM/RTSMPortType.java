// Port type of the RTSM service, written as a plain interface (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM;

import java.rmi.RemoteException;

/**
 * Remote calls on one RTSM resource; RTSMServiceAddressingLocator hands out an implementation
 * bound to an endpoint reference, and every method may throw RemoteException.
 */
public interface RTSMPortType {

	/**
	 * Answered as a plain string, like getModuleStatus, getStdOut and getStdErr; the request
	 * elements of all four carry no fields.
	 */
	String getRTSMStatus(GetRtsmStatusRequestElement e) throws RemoteException;

	String getParameter(GetParameterRequestElement e) throws RemoteException;

	SetParameterResponseElement setParameter(SetParameterRequestElement e) throws RemoteException;

	ConnectVncResponseElement connectVnc(ConnectVncRequestElement e) throws RemoteException;

	/**
	 * The answer holds an endpoint reference, not the module data itself; getInnerRtsm answers the
	 * same way.
	 */
	GetModuleResponseElement getModule(GetModuleRequestElement e) throws RemoteException;

	ConnectResponseElement connect(ConnectRequestElement e) throws RemoteException;

	/**
	 * The answer is a ConnectorURL, a hostname and port pair, for the named port of the named
	 * instance.
	 */
	ResolveInputPortResponseElement resolveInputPort(ResolveInputPortRequestElement e) throws RemoteException;

	PortsReadyResponseElement portsReady(PortsReadyRequestElement e) throws RemoteException;

	SetStartedResponseElement setStarted(SetStartedRequestElement e) throws RemoteException;

	ExecuteTopologyResponseElement executeTopology(ExecuteTopologyRequestElement e) throws RemoteException;

	GetInnerRtsmResponseElement getInnerRtsm(GetInnerRtsmRequestElement e) throws RemoteException;

	String getStdOut(GetStdOutLogRequestElement e) throws RemoteException;

	String getStdErr(GetStdErrLogRequestElement e) throws RemoteException;

	String getModuleStatus(GetModuleStatusRequestElement e) throws RemoteException;

	GetModuleXMLResponseElement getModuleXML(GetModuleXMLRequestElement e) throws RemoteException;
}
