/*
 * Sends a VNCCONNECT command with a target host and port, and throws the failure reply's text as
 * an Exception. Unlike Connect, it sends no output name.
 */
package nl.ralnotia.vle.rtsm.impl.connector.scommand;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.impl.connector.CommandResultCallback;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class VNCConnect {
	private static class CommandResultCallbackVNCConnect implements CommandResultCallback {
		private volatile  Exception e = null;
	
		public void analyseResults(CharBuffer results) {
			return;
		}

		public void analyseFailure(CharBuffer results) {
			e = new Exception(results.toString());
			return;
		}
		
		Exception getFailure() {
			return e;
		}
	}

	public static void perform(ConnectorHandler ch, ConnectorI.URL to) throws Exception{
		ByteArrayOutputStream ostream;
		PrintStream pstream;

		ostream = new ByteArrayOutputStream();
		pstream = new PrintStream(ostream);
		pstream.println(Commands.VNCCONNECT);
		pstream.println(to.hostname);
		pstream.println(to.port);
		pstream.println();
		pstream.flush();
		
		CommandResultCallbackVNCConnect callback = new CommandResultCallbackVNCConnect();
		ch.send(ByteBuffer.wrap(ostream.toByteArray()), callback);
		
		// The failure is checked as soon as send returns, and the callback's volatile field makes
		// a write from another thread visible here.
		if (callback.getFailure() != null) {
			throw callback.getFailure();
		}
	}
}
