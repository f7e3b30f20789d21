// XML type of the RTSM service, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology.RTSM;

import java.io.Serializable;

import nl.ralnotia.vle.htopology.VLEModule;

public class GetModuleXMLResponseElement implements Serializable {
	private VLEModule moduleXML;

	public VLEModule getModuleXML() {
		return moduleXML;
	}

	public void setModuleXML(VLEModule moduleXML) {
		this.moduleXML = moduleXML;
	}
}
