package nl.ralnotia.vle.wfd;

import java.util.Collection;

/**
 * A module of a workflow topology, atomic or composite.
 */
public interface ModuleI {

	String getInstanceID();

	Collection<ParameterI> getParameters();

	/**
	 * @return the XML object this module describes
	 */
	Object getXMLObject();
}
