// XML type of the RTSM service, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM;

import java.io.Serializable;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class GetModuleResponseElement implements Serializable {
	private EndpointReferenceType endpointReference;

	public EndpointReferenceType getEndpointReference() {
		return endpointReference;
	}

	public void setEndpointReference(EndpointReferenceType endpointReference) {
		this.endpointReference = endpointReference;
	}
}
