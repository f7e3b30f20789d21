// Addressing locator of the RTSM service (GT4 tools would generate it from the WSDL): its port sends every call through the container's client.
package nl.ralnotia.vle.htopology.RTSM.service;

import javax.xml.rpc.ServiceException;

import nl.ralnotia.vle.htopology.RTSM.RTSMPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.container.ServiceClient;

public class RTSMServiceAddressingLocator {

	public RTSMPortType getRTSMPortTypePort(EndpointReferenceType epr) throws ServiceException {
		return ServiceClient.getPort(RTSMPortType.class, epr);
	}
}
