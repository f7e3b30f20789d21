package nl.ralnotia.vle.wfd.axis;

import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.TopologyI;

/**
 * A composite module, wrapping a VLECompositeModule; its topology wraps the module's own inner
 * VLETopology.
 */
public class AxisCompositeModule extends AxisModuleA implements CompositeModuleI {

	public AxisCompositeModule(VLECompositeModule xml) {
		super(xml);
	}

	public TopologyI getTopology() {
		return new AxisTopology(((VLECompositeModule)xml).getTopology());
	}

	public void setXMLObject(Object xml) {
		this.xml = (VLECompositeModule)xml;
	}
}
