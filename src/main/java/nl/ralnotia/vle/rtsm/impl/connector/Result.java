/*
 * Builds a reply as text lines: the constructor writes the RESULT command line, callers print body
 * lines through getPrintStream, and getByteBuffer ends the message and returns its bytes.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

public class Result {
	
	private ByteArrayOutputStream ostream;
	private PrintStream pstream;
	public Result() {
		ostream = new ByteArrayOutputStream();
		pstream = new PrintStream(ostream);
		pstream.println(CommandDecoder.Commands.RESULT);
	}
	
	public PrintStream getPrintStream() {
		return pstream;
	}
	
	public ByteBuffer getByteBuffer() {
		// The empty line ends the message, and the flush makes sure all printed text is in ostream
		// before its bytes are copied.
		this.pstream.println();
		this.pstream.flush();
		return ByteBuffer.wrap(ostream.toByteArray());
	}
}
