/*
 * Turns one complete message, taken from the buffer's position to its limit, into a handler for
 * it. The text is read as ISO-8859-1, its first line must name a Commands constant, and the rest
 * goes to the handler chosen for that constant.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import nl.ralnotia.vle.rtsm.impl.connector.rcommands.FailureHandler;
import nl.ralnotia.vle.rtsm.impl.connector.rcommands.NoneCommand;
import nl.ralnotia.vle.rtsm.impl.connector.rcommands.ParameterChangedHandler;
import nl.ralnotia.vle.rtsm.impl.connector.rcommands.RegisterModuleHandler;
import nl.ralnotia.vle.rtsm.impl.connector.rcommands.ResultHandler;
import nl.ralnotia.vle.rtsm.impl.connector.rcommands.UnregisterModuleHandler;

import org.apache.log4j.Logger;

public class CommandDecoder {
	public static enum Commands {
	   PARAMETER_CHANGED,
	   REGISTER_MODULE,
	   UNREGISTER_MODULE,
	   RESULT,
	   FAILURE
	}
	private static Charset charset = Charset.forName("ISO-8859-1");
	private static CharsetDecoder decoder = charset.newDecoder();
	private static Logger mLogger = Logger.getLogger(CommandDecoder.class);
	
	public static CommandHandler getCommand(ByteBuffer buf){
		CommandHandler result = null;
		String commandStr = null;
		try {
			// decode consumes the buffer up to its limit and returns a char buffer positioned at
			// 0, so ResultHandler and FailureHandler below get the full text, command line
			// included, while the reader-based handlers start after that line.
			CharBuffer cbuf = decoder.decode(buf);
			BufferedReader br = new BufferedReader(new CharArrayReader(cbuf.array()));
			commandStr = br.readLine();
			
			switch (Commands.valueOf(commandStr)){
				case PARAMETER_CHANGED:
				    mLogger.debug(Commands.PARAMETER_CHANGED + " command");
					result = new ParameterChangedHandler(br); 
					break;
				case REGISTER_MODULE:
				    mLogger.debug(Commands.REGISTER_MODULE + " command");
					result = new RegisterModuleHandler(br);
					break;
				case UNREGISTER_MODULE:
				    mLogger.debug(Commands.UNREGISTER_MODULE + " command");
					result = new UnregisterModuleHandler();
					break;
				case RESULT:
					mLogger.debug(Commands.RESULT + " command");
					result = new ResultHandler(cbuf);
					break;	
				case FAILURE:
					mLogger.debug(Commands.FAILURE + " command");
					result = new FailureHandler(cbuf);
					break;					
			}
		} catch (Exception e) {
			// Any failure, such as an unknown first line ("PING" makes valueOf throw) or no line
			// at all (valueOf(null) throws), yields a NoneCommand holding the exception instead of
			// null.
			result = new NoneCommand(e);
		}
		
		return result;
	}
}
