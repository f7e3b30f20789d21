package nl.ralnotia.vle.wfd;

import java.net.URI;
import java.util.Collection;

/**
 * Modules and their connections, with the URI of the RTSM factory that runs them and of the
 * module repository.
 */
public interface TopologyI {

	Collection<ModuleI> getModules();

	Collection<ConnectionI> getConnections();

	URI getRtsmURI();

	URI getRepositoryURI();

	void setXMLObject(Object xml);
}
