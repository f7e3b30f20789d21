/*
 * Hands out the from and to ports as new AxisPortDescr wrappers on each call; equality and hash
 * both follow the identity of the wrapped VLEConnection, so hash-based collections treat wrappers
 * of one bean as one key.
 */
package nl.ralnotia.vle.wfd.axis;

import nl.ralnotia.vle.htopology.VLEConnection;
import nl.ralnotia.vle.wfd.ConnectionI;
import nl.ralnotia.vle.wfd.PortDescrI;

/**
 * Wraps a VLEConnection; two wrappers of the same VLEConnection are equal.
 */
public class AxisConnection implements ConnectionI {

	private VLEConnection xml;

	public AxisConnection(VLEConnection xml) {
		this.xml = xml;
	}

	public PortDescrI getFrom() {
		return new AxisPortDescr(xml.getFrom());
	}

	public PortDescrI getTo() {
		return new AxisPortDescr(xml.getTo());
	}

	public boolean equals(Object o) {
		return o instanceof AxisConnection && ((AxisConnection)o).xml == xml;
	}

	public int hashCode() {
		return System.identityHashCode(xml);
	}
}
