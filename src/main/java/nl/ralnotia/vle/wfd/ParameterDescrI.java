package nl.ralnotia.vle.wfd;

/**
 * Names a parameter of a module: the module's instance ID and the parameter's name.
 */
public interface ParameterDescrI {

	String getInstanceID();

	String getName();
}
