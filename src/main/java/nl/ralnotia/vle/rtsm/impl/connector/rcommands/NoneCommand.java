/*
 * Stands in for a command and is built around an exception: processing logs that exception and
 * sends a Failure reply made from it over the connection.
 */
package nl.ralnotia.vle.rtsm.impl.connector.rcommands;

import nl.ralnotia.vle.rtsm.impl.connector.CommandHandler;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;
import nl.ralnotia.vle.rtsm.impl.connector.Failure;

import org.apache.log4j.Logger;

public class NoneCommand implements CommandHandler {
	private Exception e;
	private static Logger mLogger=Logger.getLogger(NoneCommand.class.getName()); 
	
	public NoneCommand(Exception e) {
		this.e = e;
	}

	@Override
	public void process(ConnectorHandler ch) {
		try {
			mLogger.error(e);
			ch.send(Failure.getByteBuffer(e), null);
		}catch (Exception ex) {
			mLogger.error(ex);		
		}
			
	}

}
