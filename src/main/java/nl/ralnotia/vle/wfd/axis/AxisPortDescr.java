package nl.ralnotia.vle.wfd.axis;

import nl.ralnotia.vle.htopology.VLEPortDescr;
import nl.ralnotia.vle.wfd.ParameterDescrI;
import nl.ralnotia.vle.wfd.PortDescrI;

/**
 * Wraps a VLEPortDescr: a port, or a parameter, of the module with the given instance ID.
 */
public class AxisPortDescr implements PortDescrI, ParameterDescrI {

	private VLEPortDescr xml;

	public AxisPortDescr(VLEPortDescr xml) {
		this.xml = xml;
	}

	public String getInstanceID() {
		return xml.getInstanceID();
	}

	public void setInstanceID(String instanceID) {
		xml.setInstanceID(instanceID);
	}

	public String getName() {
		return xml.getPortName();
	}

	public void setName(String name) {
		xml.setPortName(name);
	}

	public Object getXMLObject() {
		return xml;
	}

	public void setXMLObject(Object xml) {
		this.xml = (VLEPortDescr)xml;
	}
}
