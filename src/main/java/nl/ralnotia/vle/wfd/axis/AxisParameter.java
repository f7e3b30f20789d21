package nl.ralnotia.vle.wfd.axis;

import nl.ralnotia.vle.htopology.VLEParameter;
import nl.ralnotia.vle.wfd.CompositeModuleParameterI;
import nl.ralnotia.vle.wfd.ParameterDescrI;

/**
 * Wraps a VLEParameter; setValue writes to it. Only a composite module's parameter has a real
 * parameter.
 */
public class AxisParameter implements CompositeModuleParameterI {

	private VLEParameter xml;

	public AxisParameter(VLEParameter xml) {
		this.xml = xml;
	}

	public String getName() {
		return xml.getName();
	}

	public String getValue() {
		return xml.getValue();
	}

	public void setValue(String value) {
		xml.setValue(value);
	}

	public ParameterDescrI getRealParameter() {
		return xml.getRealParameter() == null ? null : new AxisPortDescr(xml.getRealParameter());
	}
}
