/*
 * Handles an unregister request, which has no parameters. process removes the handler's module
 * from its connector and closes the connection. On any exception it logs the error and sends a
 * Failure reply instead.
 */
package nl.ralnotia.vle.rtsm.impl.connector.rcommands;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ralnotia.vle.rtsm.impl.connector.CommandHandler;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;
import nl.ralnotia.vle.rtsm.impl.connector.Failure;

public class UnregisterModuleHandler implements CommandHandler {

    public UnregisterModuleHandler() throws IOException {
    }

    public void process(ConnectorHandler ch) {
        try {
            ch.getConnector().unregisterModule(ch.getModuleId());
            // Closing comes after unregistering, so a failed unregister leaves the connection open
            // to carry the Failure reply.
            ch.close();
        } catch (Exception ex) {
            try {
                Logger.getLogger(UnregisterModuleHandler.class.getName()).log(Level.SEVERE, null, ex);
                ch.send(Failure.getByteBuffer(ex), null);
            } catch (Exception ex1) {
                Logger.getLogger(UnregisterModuleHandler.class.getName()).log(Level.SEVERE, null, ex1);
            }           
        }        
    }

}
