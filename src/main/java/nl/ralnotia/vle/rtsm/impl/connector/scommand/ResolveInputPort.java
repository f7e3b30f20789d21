/*
 * Asks where an input port can be reached by sending RESOLVE_INPUT_PORT with the port name. It
 * returns the reply's host and port as a ConnectorI.URL, or throws the failure the callback
 * recorded.
 */
package nl.ralnotia.vle.rtsm.impl.connector.scommand;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;

import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.impl.connector.CommandResultCallback;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorHandler;

public class ResolveInputPort {
	private static class CommandResultCallbackResolveInputPort implements CommandResultCallback {
		private volatile  Exception e = null;
		private volatile  ConnectorI.URL res = null;

		public void analyseResults(CharBuffer results) {
			try {
				BufferedReader br = new BufferedReader(
						new CharArrayReader(results.array()));
				// The URL is filled in a local variable and stored in res only after both fields
				// parse, so perform never gets a half-filled result.
				ConnectorI.URL tmpres = new ConnectorI.URL();
				br.readLine(); // Ignore result
				tmpres.hostname = br.readLine();
				// Reply lines RESULT, hostA, 6000 give hostname hostA and port 6000; a port line
				// that is not a number throws NumberFormatException, which is stored as the
				// failure.
				tmpres.port = Integer.parseInt(br.readLine());
				res = tmpres;
			} catch (Exception ex) {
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

		ConnectorI.URL getResult() {
			return res;
		}
	}

	public static ConnectorI.URL perform(ConnectorHandler ch, String portName) throws Exception{
		ByteArrayOutputStream ostream;
		PrintStream pstream;

		ostream = new ByteArrayOutputStream();
		pstream = new PrintStream(ostream);
		pstream.println(Commands.RESOLVE_INPUT_PORT);
		pstream.println(portName);
		pstream.println();
		pstream.flush();

		CommandResultCallbackResolveInputPort callback = new CommandResultCallbackResolveInputPort();
		ch.send(ByteBuffer.wrap(ostream.toByteArray()), callback);

		if (callback.getFailure() != null) {
			throw callback.getFailure();
		}

		// Null if the callback recorded neither a result nor a failure by the time send returned.
		return callback.getResult();
	}

}
