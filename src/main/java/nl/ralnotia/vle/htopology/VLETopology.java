// XML type of the workflow description, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology;

import java.io.Serializable;

public class VLETopology implements Serializable {
	private VLEModule[] modules;
	private VLEConnection[] connections;
	private String rtsmURI;
	private String repositoryURI;

	public VLEModule[] getModules() {
		return modules;
	}

	public void setModules(VLEModule[] modules) {
		this.modules = modules;
	}

	public VLEConnection[] getConnections() {
		return connections;
	}

	public void setConnections(VLEConnection[] connections) {
		this.connections = connections;
	}

	public String getRtsmURI() {
		return rtsmURI;
	}

	public void setRtsmURI(String rtsmURI) {
		this.rtsmURI = rtsmURI;
	}

	public String getRepositoryURI() {
		return repositoryURI;
	}

	public void setRepositoryURI(String repositoryURI) {
		this.repositoryURI = repositoryURI;
	}
}
