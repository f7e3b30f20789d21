// XML type of the RTSM factory service, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM.Factory;

import java.io.Serializable;

import nl.ralnotia.vle.htopology.VLETopology;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class CreateRTSMTopologyRequestElement implements Serializable {
	private VLETopology topology;
	private EndpointReferenceType endpointReference;

	public VLETopology getTopology() {
		return topology;
	}

	public void setTopology(VLETopology topology) {
		this.topology = topology;
	}

	public EndpointReferenceType getEndpointReference() {
		return endpointReference;
	}

	public void setEndpointReference(EndpointReferenceType endpointReference) {
		this.endpointReference = endpointReference;
	}
}
