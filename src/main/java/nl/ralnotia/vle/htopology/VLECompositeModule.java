// XML type of the workflow description, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology;

public class VLECompositeModule extends VLEModule {
	private VLETopology topology;

	public VLETopology getTopology() {
		return topology;
	}

	public void setTopology(VLETopology topology) {
		this.topology = topology;
	}
}
