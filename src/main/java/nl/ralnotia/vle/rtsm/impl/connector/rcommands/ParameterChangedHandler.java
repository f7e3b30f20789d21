/*
 * Handles a parameter-changed notice. The constructor reads the parameter name and value as two
 * lines. process forwards them, with the handler's module id, to its connector, then replies
 * SUCCESS, or sends a Failure reply if anything throws.
 */
package nl.ralnotia.vle.rtsm.impl.connector.rcommands;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ralnotia.vle.rtsm.impl.connector.CommandHandler;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;
import nl.ralnotia.vle.rtsm.impl.connector.Failure;
import nl.ralnotia.vle.rtsm.impl.connector.Result;

public class ParameterChangedHandler implements CommandHandler {
    private String parameterName;
    private String parameterValue;


    /**
     * readLine returns null at end of stream, so a message cut short leaves the name or value
     * null.
     */
    public ParameterChangedHandler(BufferedReader parameters) throws IOException {
        this.parameterName = parameters.readLine();
        this.parameterValue = parameters.readLine();
    }

    public void process(ConnectorHandler ch) {  
	    try {
	        // Uses the connector and module id stored on this ConnectorHandler when the module
	        // registered; SUCCESS is sent only after parameterChanged returns.
	        ch.getConnector().parameterChanged(ch.getModuleId(), parameterName, parameterValue);
	        Result result = new Result();
	        result.getPrintStream().println("SUCCESS");
	        ch.send(result.getByteBuffer(), null);           
	    } catch (Exception ex) {
	        // The exception is logged first and then answered with a Failure reply; if that send
	        // throws too, it is only logged, so process never throws.
	        try {
	            Logger.getLogger(ParameterChangedHandler.class.getName()).log(Level.SEVERE, null, ex);
	            ch.send(Failure.getByteBuffer(ex), null);
	        } catch (Exception ex1) {
	            Logger.getLogger(ParameterChangedHandler.class.getName()).log(Level.SEVERE, null, ex1);
	        }           
	    }        
    }

}
