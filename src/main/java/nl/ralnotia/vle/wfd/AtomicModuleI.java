package nl.ralnotia.vle.wfd;

import java.util.Collection;

/**
 * A module that runs one executable on one host.
 */
public interface AtomicModuleI extends ModuleI {

	Collection<InputPortI> getInputPorts();

	Collection<OutputPortI> getOutputPorts();

	/**
	 * @return the executable's name in the module repository
	 */
	String getExecutable();

	/**
	 * @return the GRAM contact of the host where the module runs
	 */
	String getHost();
}
