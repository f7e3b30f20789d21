/*
 * Handles a result reply: it keeps the reply text given at construction and, when processed,
 * passes it to the ConnectorHandler's analyseResults.
 */
package nl.ralnotia.vle.rtsm.impl.connector.rcommands;

import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.impl.connector.CommandHandler;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class ResultHandler implements CommandHandler {
	CharBuffer results;
	

	public ResultHandler(CharBuffer results) {
		this.results = results;
	}

	@Override
	public void process(ConnectorHandler ch) {
		
        ch.analyseResults(results);
	}

}
