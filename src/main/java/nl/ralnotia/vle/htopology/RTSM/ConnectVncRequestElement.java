// XML type of the RTSM service, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM;

import java.io.Serializable;

public class ConnectVncRequestElement implements Serializable {
	private String instanceID;
	private ConnectorURL vncURL;

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public ConnectorURL getVncURL() {
		return vncURL;
	}

	public void setVncURL(ConnectorURL vncURL) {
		this.vncURL = vncURL;
	}
}
