/*
 * Fetches a parameter's value with a GET_PARAMETER command. perform writes the command line and
 * the name line, ends them with an empty line and sends them with a callback. It then throws any
 * failure the callback recorded, or returns the value line the callback parsed.
 */
package nl.ralnotia.vle.rtsm.impl.connector.scommand;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.impl.connector.CommandResultCallback;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class GetParameter {
	private static class CommandResultCallbackGetParameter implements CommandResultCallback {
		/**
		 * Both fields are volatile, so perform sees values written by whichever thread runs the
		 * callback.
		 */
		private volatile  Exception e = null;
		private volatile  String res = null;

		/**
		 * Skips the command line of the result text and keeps the value line.
		 */
		public void analyseResults(CharBuffer results) {
			try {
				BufferedReader br = new BufferedReader(
						new CharArrayReader(results.array()));
				br.readLine(); // Ignore result
				// For reply lines RESULT then 42, res becomes "42"; a reply with no second line
				// leaves res null.
				res = br.readLine();
			} catch (Exception ex) {
				// A read error is kept as the failure, so perform throws it.
				e = ex;
			}
		}

		public void analyseFailure(CharBuffer results) {
			e = new Exception(results.toString());
			return;
		}

		Exception getFailure() {
			return e;
		}

		String getResult() {
			return res;
		}
	}

	public static String perform(ConnectorHandler ch, String parameterName) throws Exception{
		ByteArrayOutputStream ostream;
		PrintStream pstream;

		ostream = new ByteArrayOutputStream();
		pstream = new PrintStream(ostream);
		pstream.println(Commands.GET_PARAMETER);
		pstream.println(parameterName);
		pstream.println();
		pstream.flush();

		GetParameter.CommandResultCallbackGetParameter callback = new GetParameter.CommandResultCallbackGetParameter();
		ch.send(ByteBuffer.wrap(ostream.toByteArray()), callback);

		if (callback.getFailure() != null) {
			throw callback.getFailure();
		}
		
		// Null if the reply had no value line.
		return callback.getResult();
	}
}
