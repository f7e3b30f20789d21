// XML type of the workflow description, written as a plain bean (GT4 tools would generate it from the WSDL).
package nl.ralnotia.vle.htopology;

import java.io.Serializable;

public class VLEConnection implements Serializable {
	private VLEPortDescr from;
	private VLEPortDescr to;

	public VLEPortDescr getFrom() {
		return from;
	}

	public void setFrom(VLEPortDescr from) {
		this.from = from;
	}

	public VLEPortDescr getTo() {
		return to;
	}

	public void setTo(VLEPortDescr to) {
		this.to = to;
	}
}
