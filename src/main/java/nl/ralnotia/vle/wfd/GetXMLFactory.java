package nl.ralnotia.vle.wfd;

import nl.ralnotia.vle.wfd.axis.AxisXMLFactory;

/**
 * Gives the XML factory of a binding by name.
 */
public class GetXMLFactory {

	/**
	 * @param name "Axis" is the only binding
	 * @return the factory of the binding
	 * @throws Exception for any other name
	 */
	public static VLEXMLFactory get(String name) throws Exception {
		if ("Axis".equals(name)) {
			return new AxisXMLFactory();
		}
		throw new Exception("Unknown XML factory '" + name + "'");
	}
}
