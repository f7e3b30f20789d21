/*
 * Named module parameter whose string value callers can read and replace.
 */
package nl.ralnotia.vle.wfd;

public interface ParameterI {

	String getName();

	String getValue();

	void setValue(String value);
}
