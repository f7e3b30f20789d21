package nl.ralnotia.vle.wfd;

/**
 * Creates the workflow description objects of one XML binding.
 */
public interface VLEXMLFactory {

	PortDescrI createPortDescr();

	CompositeModuleI createCompositeModule();

	TopologyI createTopology();
}
