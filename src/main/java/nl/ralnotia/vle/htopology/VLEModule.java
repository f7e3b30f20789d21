// XML type of the workflow description, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology;

import java.io.Serializable;

/**
 * Base bean of every module in a VLETopology; VLECompositeModule extends it, so a module array may
 * hold either kind.
 */
public class VLEModule implements Serializable {
	private String instanceID;
	/**
	 * AxisModule returns this, and GramLauncherImpl resolves it against the repository URI to form
	 * the job's executable.
	 */
	private String executable;
	/**
	 * GramLauncherImpl submits the module's GRAM job to this contact.
	 */
	private String host;
	/**
	 * These arrays stay null until set; AxisModuleA turns a null array into an empty collection.
	 */
	private VLEParameter[] parameters;
	private VLEPort[] inputPorts;
	private VLEPort[] outputPorts;

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public String getExecutable() {
		return executable;
	}

	public void setExecutable(String executable) {
		this.executable = executable;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public VLEParameter[] getParameters() {
		return parameters;
	}

	public void setParameters(VLEParameter[] parameters) {
		this.parameters = parameters;
	}

	public VLEPort[] getInputPorts() {
		return inputPorts;
	}

	public void setInputPorts(VLEPort[] inputPorts) {
		this.inputPorts = inputPorts;
	}

	public VLEPort[] getOutputPorts() {
		return outputPorts;
	}

	public void setOutputPorts(VLEPort[] outputPorts) {
		this.outputPorts = outputPorts;
	}
}
