package nl.ralnotia.vle.wfd;

/**
 * A parameter of a composite module.
 */
public interface CompositeModuleParameterI extends ParameterI {

	/**
	 * @return the inner module's parameter this parameter maps to
	 */
	ParameterDescrI getRealParameter();
}
