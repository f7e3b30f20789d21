/*
 * Sends a CONNECT command naming an output and a target host and port, and turns a failure reply
 * into a thrown exception.
 */
package nl.ralnotia.vle.rtsm.impl.connector.scommand;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.impl.connector.CommandResultCallback;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class Connect {
	/**
	 * Ignores a result's content; analyseFailure keeps the failure text as an Exception in a
	 * volatile field, so perform sees a write made by another thread.
	 */
	private static class CommandResultCallbackConnect implements CommandResultCallback {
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

	public static void perform(ConnectorHandler ch, String fromName, ConnectorI.URL to) throws Exception{
		ByteArrayOutputStream ostream;
		PrintStream pstream;

		ostream = new ByteArrayOutputStream();
		pstream = new PrintStream(ostream);
		// One value per line, then an empty line that ends the message: for example CONNECT, out1,
		// hostA, 5000, then the blank line.
		pstream.println(Commands.CONNECT);
		pstream.println(fromName);
		pstream.println(to.hostname);
		pstream.println(to.port);
		pstream.println();
		pstream.flush();
		
		CommandResultCallbackConnect callback = new CommandResultCallbackConnect();
		ch.send(ByteBuffer.wrap(ostream.toByteArray()), callback);
		
		// The failure is read as soon as send returns, so only a failure recorded by then is
		// thrown; otherwise perform returns normally.
		if (callback.getFailure() != null) {
			throw callback.getFailure();
		}
	}

}
