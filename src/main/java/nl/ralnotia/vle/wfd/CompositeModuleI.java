package nl.ralnotia.vle.wfd;

import java.util.Collection;

/**
 * A module made of an inner topology; its ports and parameters map to those of inner modules.
 */
public interface CompositeModuleI extends ModuleI {

	Collection<InputPortI> getInputPorts();

	Collection<OutputPortI> getOutputPorts();

	TopologyI getTopology();

	void setXMLObject(Object xml);
}
