// Addressing locator of the RTSM factory service (GT4 tools would generate it from the WSDL): its port sends every call through the container's client.
package nl.ralnotia.vle.htopology.RTSM.Factory.service;

import javax.xml.rpc.ServiceException;

import nl.ralnotia.vle.htopology.RTSM.Factory.RTSMFactoryPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.container.ServiceClient;

public class RTSMFactoryServiceAddressingLocator {

	public RTSMFactoryPortType getRTSMFactoryPortTypePort(EndpointReferenceType epr) throws ServiceException {
		return ServiceClient.getPort(RTSMFactoryPortType.class, epr);
	}
}
