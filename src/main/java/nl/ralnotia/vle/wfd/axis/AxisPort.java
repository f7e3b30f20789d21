package nl.ralnotia.vle.wfd.axis;

import nl.ralnotia.vle.htopology.VLEPort;
import nl.ralnotia.vle.wfd.CompositeModuleInputPortI;
import nl.ralnotia.vle.wfd.CompositeModuleOutputPortI;
import nl.ralnotia.vle.wfd.PortDescrI;

/**
 * Wraps a VLEPort, an input or output port; only a composite module's port has a real port.
 */
public class AxisPort implements CompositeModuleInputPortI, CompositeModuleOutputPortI {

	private VLEPort xml;

	public AxisPort(VLEPort xml) {
		this.xml = xml;
	}

	public String getName() {
		return xml.getName();
	}

	public PortDescrI getRealPort() {
		return xml.getRealPort() == null ? null : new AxisPortDescr(xml.getRealPort());
	}
}
