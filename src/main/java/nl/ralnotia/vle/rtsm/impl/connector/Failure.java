/*
 * Builds a FAILURE message: the command line, the stack trace, then an empty line, the end marker
 * ConnectorHandler looks for.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

public class Failure {
	public static ByteBuffer getByteBuffer(Exception e){
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		PrintStream pstream = new PrintStream(ostream);
		pstream.println(CommandDecoder.Commands.FAILURE);
		e.printStackTrace(pstream);
        pstream.println();
        pstream.flush();
		return ByteBuffer.wrap(ostream.toByteArray());		
	}	
}
