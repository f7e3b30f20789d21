/*
 * Output port of a module, known only by its name.
 */
package nl.ralnotia.vle.wfd;

public interface OutputPortI {

	String getName();
}
