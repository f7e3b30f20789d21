// XML type of the RTSM service, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM;

import java.io.Serializable;

import nl.ralnotia.vle.htopology.VLEPortDescr;

public class PortsReadyRequestElement implements Serializable {
	private String compositeModuleId;
	private VLEPortDescr[] inputPorts;
	private VLEPortDescr[] outputPorts;

	public String getCompositeModuleId() {
		return compositeModuleId;
	}

	public void setCompositeModuleId(String compositeModuleId) {
		this.compositeModuleId = compositeModuleId;
	}

	public VLEPortDescr[] getInputPorts() {
		return inputPorts;
	}

	public void setInputPorts(VLEPortDescr[] inputPorts) {
		this.inputPorts = inputPorts;
	}

	public VLEPortDescr[] getOutputPorts() {
		return outputPorts;
	}

	public void setOutputPorts(VLEPortDescr[] outputPorts) {
		this.outputPorts = outputPorts;
	}
}
