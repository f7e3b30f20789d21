package nl.ralnotia.vle.wfd;

/**
 * An output port of a composite module.
 */
public interface CompositeModuleOutputPortI extends OutputPortI {

	/**
	 * @return the inner module's port this port maps to
	 */
	PortDescrI getRealPort();
}
