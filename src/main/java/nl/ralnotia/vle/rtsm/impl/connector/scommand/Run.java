/*
 * Sends a RUN command with no arguments, just the command line and the empty line that ends the
 * message. If the callback records a failure, perform throws an exception carrying the failure
 * reply's text; a result reply's content is ignored.
 */
package nl.ralnotia.vle.rtsm.impl.connector.scommand;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.impl.connector.CommandResultCallback;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class Run {
	private static class CommandResultCallbackRun implements CommandResultCallback {
		/**
		 * Volatile, so a failure written by the thread that runs the callback is seen by perform.
		 */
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

	public static void perform(ConnectorHandler ch) throws Exception{
		ByteArrayOutputStream ostream;
		PrintStream pstream;

		ostream = new ByteArrayOutputStream();
		pstream = new PrintStream(ostream);
		pstream.println(Commands.RUN);
		pstream.println();
		pstream.flush();

		CommandResultCallbackRun callback = new CommandResultCallbackRun();
		ch.send(ByteBuffer.wrap(ostream.toByteArray()), callback);

		// The failure is read as soon as send returns; without one, perform returns normally.
		if (callback.getFailure() != null) {
			throw callback.getFailure();
		}
	}
}
