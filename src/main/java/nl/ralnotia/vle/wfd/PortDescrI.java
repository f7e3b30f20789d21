package nl.ralnotia.vle.wfd;

/**
 * Names a port of a module: the module's instance ID and the port's name.
 */
public interface PortDescrI {

	String getInstanceID();

	void setInstanceID(String instanceID);

	String getName();

	void setName(String name);

	Object getXMLObject();

	void setXMLObject(Object xml);
}
