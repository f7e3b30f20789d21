package nl.ralnotia.vle.wfd;

/**
 * An input port of a composite module.
 */
public interface CompositeModuleInputPortI extends InputPortI {

	/**
	 * @return the inner module's port this port maps to
	 */
	PortDescrI getRealPort();
}
