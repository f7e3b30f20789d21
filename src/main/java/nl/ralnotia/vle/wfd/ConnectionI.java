package nl.ralnotia.vle.wfd;

/**
 * Connects an output port (from) to an input port (to).
 */
public interface ConnectionI {

	PortDescrI getFrom();

	PortDescrI getTo();
}
