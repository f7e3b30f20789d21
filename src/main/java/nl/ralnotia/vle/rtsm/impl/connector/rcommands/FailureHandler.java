/*
 * Handles a failure reply: it keeps the reply text given at construction and, when processed,
 * passes it to the ConnectorHandler's analyseFailure.
 */
package nl.ralnotia.vle.rtsm.impl.connector.rcommands;

import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.impl.connector.CommandHandler;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class FailureHandler implements CommandHandler {
	CharBuffer results;
	

	public FailureHandler(CharBuffer results) {
		this.results = results;
	}

	public void process(ConnectorHandler ch) {	
		ch.analyseFailure(results);
	}

}
