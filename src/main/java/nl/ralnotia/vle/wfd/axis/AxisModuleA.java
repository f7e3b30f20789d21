/*
 * Adapts a VLEModule bean to ModuleI, building new wrapper collections from its arrays on every
 * call, so adding to or removing from a returned collection never changes the bean. A null array
 * yields an empty collection. The bean sits in a protected field that subclasses read and
 * AxisCompositeModule may replace.
 */
package nl.ralnotia.vle.wfd.axis;

import java.util.ArrayList;
import java.util.Collection;

import nl.ralnotia.vle.htopology.VLEModule;
import nl.ralnotia.vle.htopology.VLEParameter;
import nl.ralnotia.vle.htopology.VLEPort;
import nl.ralnotia.vle.wfd.InputPortI;
import nl.ralnotia.vle.wfd.ModuleI;
import nl.ralnotia.vle.wfd.OutputPortI;
import nl.ralnotia.vle.wfd.ParameterI;

/**
 * Members shared by atomic and composite modules, read from the wrapped VLEModule.
 */
public abstract class AxisModuleA implements ModuleI {

	protected VLEModule xml;

	protected AxisModuleA(VLEModule xml) {
		this.xml = xml;
	}

	public String getInstanceID() {
		return xml.getInstanceID();
	}

	public Collection<ParameterI> getParameters() {
		Collection<ParameterI> res = new ArrayList<ParameterI>();
		if (xml.getParameters() != null) {
			for (VLEParameter p : xml.getParameters()) {
				res.add(new AxisParameter(p));
			}
		}
		return res;
	}

	public Collection<InputPortI> getInputPorts() {
		// AxisPort must be both an InputPortI and an OutputPortI for this copy and the output one
		// to compile.
		return new ArrayList<InputPortI>(ports(xml.getInputPorts()));
	}

	public Collection<OutputPortI> getOutputPorts() {
		return new ArrayList<OutputPortI>(ports(xml.getOutputPorts()));
	}

	private static Collection<AxisPort> ports(VLEPort[] ports) {
		Collection<AxisPort> res = new ArrayList<AxisPort>();
		if (ports != null) {
			for (VLEPort p : ports) {
				res.add(new AxisPort(p));
			}
		}
		return res;
	}

	public Object getXMLObject() {
		return xml;
	}
}
