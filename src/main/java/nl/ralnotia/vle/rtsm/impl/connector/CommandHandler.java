/*
 * One decoded incoming message, processed later against the connection it arrived on.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

public interface CommandHandler {
	public void process(ConnectorHandler handler);
}
