/*
 * Sets a parameter on the other side: it sends SET_PARAMETER with a name line and a value line,
 * ends them with an empty line, and throws the failure text as an Exception if the callback
 * records one.
 */
package nl.ralnotia.vle.rtsm.impl.connector.scommand;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.impl.connector.CommandResultCallback;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class SetParameter {
	private static class CommandResultCallbackSetParameter implements CommandResultCallback {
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

	public static void perform(ConnectorHandler ch, String parameterName, String parameterValue) throws Exception{
		ByteArrayOutputStream ostream;
		PrintStream pstream;

		ostream = new ByteArrayOutputStream();
		pstream = new PrintStream(ostream);
		pstream.println(Commands.SET_PARAMETER);
		pstream.println(parameterName);
		// PrintStream.println(String) prints a null value as the text null, so the other side
		// receives that word.
		pstream.println(parameterValue);
		pstream.println();
		pstream.flush();

		CommandResultCallbackSetParameter callback = new CommandResultCallbackSetParameter();
		ch.send(ByteBuffer.wrap(ostream.toByteArray()), callback);

		// Only a failure recorded by the time send returns is thrown; a result reply's content is
		// ignored.
		if (callback.getFailure() != null) {
			throw callback.getFailure();
		}
	}
}
