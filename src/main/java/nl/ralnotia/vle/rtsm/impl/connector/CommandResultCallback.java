/*
 * Receives the text of the reply to a sent command, either a result or a failure.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.nio.CharBuffer;

public interface CommandResultCallback {
	public void analyseResults(CharBuffer buffer);
    public void analyseFailure(CharBuffer buffer);
}
