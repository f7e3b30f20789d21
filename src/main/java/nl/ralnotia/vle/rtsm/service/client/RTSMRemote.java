/*
 * Forwards topology runtime calls to a remote service. The constructor gets a stub from an
 * addressing endpoint reference, and each method packs its arguments into a request element and
 * sends it through that one shared stub. Port descriptors are sent as their XML objects, and
 * connector addresses are copied field by field between the local URL type and the service's URL
 * type.
 */
package nl.ralnotia.vle.rtsm.service.client;

import java.util.Collection;

import javax.xml.rpc.ServiceException;

import nl.ralnotia.vle.htopology.RTSM.ConnectRequestElement;
import nl.ralnotia.vle.htopology.RTSM.ConnectorURL;
import nl.ralnotia.vle.htopology.RTSM.ExecuteTopologyRequestElement;
import nl.ralnotia.vle.htopology.RTSM.PortsReadyRequestElement;
import nl.ralnotia.vle.htopology.RTSM.RTSMPortType;
import nl.ralnotia.vle.htopology.RTSM.ResolveInputPortRequestElement;
import nl.ralnotia.vle.htopology.RTSM.ResolveInputPortResponseElement;
import nl.ralnotia.vle.htopology.RTSM.SetStartedRequestElement;
import nl.ralnotia.vle.htopology.RTSM.service.RTSMServiceAddressingLocator;
import nl.ralnotia.vle.htopology.VLEPortDescr;
import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.RTSMExtI;
import nl.ralnotia.vle.wfd.PortDescrI;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class RTSMRemote implements RTSMExtI {
  /**
   * Built once in the constructor and shared by every remote call.
   */
  private RTSMPortType rtsmPortType;
  private EndpointReferenceType rtsmEpr;
  public EndpointReferenceType getRtsmEpr() {
		return rtsmEpr;
	}
  
  public RTSMRemote(EndpointReferenceType rtsmEpr) throws ServiceException {
    this.rtsmEpr = rtsmEpr;
    RTSMServiceAddressingLocator rtsmServiceAddressingLocator = new RTSMServiceAddressingLocator();
    rtsmPortType = rtsmServiceAddressingLocator.getRTSMPortTypePort(rtsmEpr);
  }
  
  public void portsReady(String compositeModuleId,Collection<PortDescrI> inputPorts,
      Collection<PortDescrI> outputPorts) throws Exception {

    PortsReadyRequestElement re = new PortsReadyRequestElement();
    re.setCompositeModuleId(compositeModuleId);
    
    // Arrays are sized from the collections, so the request carries exactly the given ports in
    // iteration order; an empty collection sends an empty array.
    VLEPortDescr vleInputPorts[] = new VLEPortDescr[inputPorts.size()];
    int i = 0;
    for (PortDescrI pd : inputPorts) {
      // Each descriptor must wrap a VLEPortDescr XML object, otherwise the cast throws
      // ClassCastException before anything is sent.
      vleInputPorts[i] = (VLEPortDescr)pd.getXMLObject();
      i += 1;
    }
    re.setInputPorts(vleInputPorts);
    
    VLEPortDescr vleOutputPorts[] = new VLEPortDescr[outputPorts.size()];
    i = 0;
    for (PortDescrI pd : outputPorts) {
      vleOutputPorts[i] = (VLEPortDescr)pd.getXMLObject();
      i += 1;
    }
    re.setOutputPorts(vleOutputPorts);
    
    rtsmPortType.portsReady(re);
  }

  public ConnectorI.URL resolveInputPort(String moduleID, String portName) throws Exception {
    ResolveInputPortRequestElement re = new ResolveInputPortRequestElement();
    re.setInstanceID(moduleID);
    re.setPortName(portName);
    // The reply's URL type is copied into the local ConnectorI.URL, so callers get the local type
    // rather than the service's.
    ResolveInputPortResponseElement res = rtsmPortType.resolveInputPort(re);
    ConnectorI.URL url = new ConnectorI.URL();
    ConnectorURL connectorURL = res.getInputPortURL(); 
    url.hostname = connectorURL.getHostname();
    url.port = connectorURL.getPort();
    return url;
  }

  public void connect(String moduleID, String portName, nl.ralnotia.vle.rtsm.ConnectorI.URL toURL) throws Exception {
    ConnectRequestElement re = new ConnectRequestElement();
    re.setInstanceID(moduleID);
    re.setPortName(portName);
    // This is the reverse of resolveInputPort: the local target address is rewrapped in the
    // service's URL type.
    ConnectorURL url = new ConnectorURL();
    url.setHostname(toURL.hostname);
    url.setPort(toURL.port);
    re.setToURL(url);
    rtsmPortType.connect(re);
  }

  public void setStarted() throws Exception {
    System.err.println("RTSMRemote.setStarted()");
    // Both setStarted and executeTopology send request elements with no fields set.
    rtsmPortType.setStarted(new SetStartedRequestElement());
  }

  public void executeTopology() throws Exception {
    rtsmPortType.executeTopology(new ExecuteTopologyRequestElement());
  }
}
