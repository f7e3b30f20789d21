// XML type of the workflow description, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology;

import java.io.Serializable;

public class VLEParameter implements Serializable {
	private String name;
	private String value;
	private VLEPortDescr realParameter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public VLEPortDescr getRealParameter() {
		return realParameter;
	}

	public void setRealParameter(VLEPortDescr realParameter) {
		this.realParameter = realParameter;
	}
}
