/*
 * Atomic module view of a VLEModule; executable and host are read from the wrapped bean on every
 * call.
 */
package nl.ralnotia.vle.wfd.axis;

import nl.ralnotia.vle.htopology.VLEModule;
import nl.ralnotia.vle.wfd.AtomicModuleI;

/**
 * An atomic module, wrapping a VLEModule.
 */
public class AxisModule extends AxisModuleA implements AtomicModuleI {

	public AxisModule(VLEModule xml) {
		super(xml);
	}

	public String getExecutable() {
		return xml.getExecutable();
	}

	public String getHost() {
		return xml.getHost();
	}
}
