package nl.ralnotia.vle.rtsm.impl.connector.rcommands;

import java.io.BufferedReader;
import java.io.IOException;

import nl.ralnotia.vle.rtsm.impl.connector.CommandHandler;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorImplIP;
import nl.ralnotia.vle.rtsm.impl.connector.Failure;
import nl.ralnotia.vle.rtsm.impl.connector.Result;

import org.apache.log4j.Logger;

public class RegisterModuleHandler implements CommandHandler {
    
	private String rtsmId;
    private String moduleId;
    private int vncPort;
    
    private static Logger mLogger=Logger.getLogger(RegisterModuleHandler.class);

    /**
     * Expects three lines: rtsm id, module id, port. A non-numeric or missing port line throws
     * NumberFormatException.
     */
    public RegisterModuleHandler(BufferedReader parameters) throws IOException {
        this.rtsmId = parameters.readLine();
        this.moduleId = parameters.readLine();
        this.vncPort=Integer.parseInt(parameters.readLine());
    }

    /**
     * Connector and module id are stored on the handler before replying; later handlers read them
     * back. SUCCESS is sent before registerModule runs, and any exception is logged and answered with
     * a Failure reply.
     */
    public void process(ConnectorHandler ch) {
        try {		
			ConnectorImplIP connector = ConnectorImplIP.getConnectorImplIP(rtsmId);
			ch.setConnector(connector);
			ch.setModuleId(moduleId);
			Result result = new Result();
			result.getPrintStream().println("SUCCESS");
			ch.send(result.getByteBuffer(), null);	                           
			connector.registerModule(moduleId, ch, vncPort);
		} catch (Exception ex) {
			mLogger.error(ex);
			try {
				ch.send(Failure.getByteBuffer(ex), null);
			} catch (Exception ex1) {
				mLogger.error(ex1);
			}
		}    
    }
}
