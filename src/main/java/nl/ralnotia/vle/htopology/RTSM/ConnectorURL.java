// XML type of the RTSM service, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM;

import java.io.Serializable;

public class ConnectorURL implements Serializable {
	private String hostname;
	private int port;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
