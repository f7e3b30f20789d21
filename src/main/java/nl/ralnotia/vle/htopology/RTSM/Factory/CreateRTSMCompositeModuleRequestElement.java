// XML type of the RTSM factory service, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM.Factory;

import java.io.Serializable;

import nl.ralnotia.vle.htopology.VLECompositeModule;

import org.apache.axis.message.addressing.EndpointReferenceType;

/**
 * Request passed to the factory's createRTSMCompositeModule call; each getter returns what its
 * setter last stored, or null if nothing was set, and nothing here checks the fields.
 */
public class CreateRTSMCompositeModuleRequestElement implements Serializable {
	private EndpointReferenceType endpointReference;
	private EndpointReferenceType endpointReference2;
	/**
	 * Being a VLECompositeModule, this also carries the base module fields (instance ID,
	 * executable, host, parameters, ports) besides its inner topology.
	 */
	private VLECompositeModule compositeModule;

	public EndpointReferenceType getEndpointReference() {
		return endpointReference;
	}

	public void setEndpointReference(EndpointReferenceType endpointReference) {
		this.endpointReference = endpointReference;
	}

	public EndpointReferenceType getEndpointReference2() {
		return endpointReference2;
	}

	public void setEndpointReference2(EndpointReferenceType endpointReference2) {
		this.endpointReference2 = endpointReference2;
	}

	public VLECompositeModule getCompositeModule() {
		return compositeModule;
	}

	public void setCompositeModule(VLECompositeModule compositeModule) {
		this.compositeModule = compositeModule;
	}
}
