/*
 * Creates the Axis wrappers around new, empty htopology objects; callers such as the tests then
 * swap a filled-in port descriptor, composite module or topology in through setXMLObject.
 */
package nl.ralnotia.vle.wfd.axis;

import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.htopology.VLEPortDescr;
import nl.ralnotia.vle.htopology.VLETopology;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.PortDescrI;
import nl.ralnotia.vle.wfd.TopologyI;
import nl.ralnotia.vle.wfd.VLEXMLFactory;

/**
 * The "Axis" binding: every object wraps an XML type of nl.ralnotia.vle.htopology.
 */
public class AxisXMLFactory implements VLEXMLFactory {

	public PortDescrI createPortDescr() {
		return new AxisPortDescr(new VLEPortDescr());
	}

	public CompositeModuleI createCompositeModule() {
		return new AxisCompositeModule(new VLECompositeModule());
	}

	public TopologyI createTopology() {
		return new AxisTopology(new VLETopology());
	}
}
