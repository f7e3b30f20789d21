// XML type of the workflow description, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology;

import java.io.Serializable;

public class VLEPort implements Serializable {
	private String name;
	private VLEPortDescr realPort;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VLEPortDescr getRealPort() {
		return realPort;
	}

	public void setRealPort(VLEPortDescr realPort) {
		this.realPort = realPort;
	}
}
