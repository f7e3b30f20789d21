/*
 * Input port of a module, known only by its name.
 */
package nl.ralnotia.vle.wfd;

public interface InputPortI {

	String getName();
}
