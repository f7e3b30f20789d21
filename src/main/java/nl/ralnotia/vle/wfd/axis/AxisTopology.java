/*
 * Adapts a VLETopology to TopologyI by reading the wrapped object on every call and building new
 * wrappers each time, so the returned collections are fresh lists, and adding to them leaves the
 * topology unchanged. A null module or connection array gives an empty collection, and a null URI
 * string gives a null URI.
 */
package nl.ralnotia.vle.wfd.axis;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.htopology.VLEConnection;
import nl.ralnotia.vle.htopology.VLEModule;
import nl.ralnotia.vle.htopology.VLETopology;
import nl.ralnotia.vle.wfd.ConnectionI;
import nl.ralnotia.vle.wfd.ModuleI;
import nl.ralnotia.vle.wfd.TopologyI;

/**
 * Wraps a VLETopology; a module is composite when its XML object is a VLECompositeModule.
 */
public class AxisTopology implements TopologyI {

	private VLETopology xml;

	public AxisTopology(VLETopology xml) {
		this.xml = xml;
	}

	public Collection<ModuleI> getModules() {
		Collection<ModuleI> res = new ArrayList<ModuleI>();
		if (xml.getModules() != null) {
			for (VLEModule m : xml.getModules()) {
				res.add(m instanceof VLECompositeModule ? new AxisCompositeModule((VLECompositeModule)m) : new AxisModule(m));
			}
		}
		return res;
	}

	public Collection<ConnectionI> getConnections() {
		Collection<ConnectionI> res = new ArrayList<ConnectionI>();
		if (xml.getConnections() != null) {
			for (VLEConnection c : xml.getConnections()) {
				res.add(new AxisConnection(c));
			}
		}
		return res;
	}

	public URI getRtsmURI() {
		// URI.create throws an unchecked IllegalArgumentException when the stored string is not a
		// valid URI.
		return xml.getRtsmURI() == null ? null : URI.create(xml.getRtsmURI());
	}

	public URI getRepositoryURI() {
		return xml.getRepositoryURI() == null ? null : URI.create(xml.getRepositoryURI());
	}

	public void setXMLObject(Object xml) {
		// The cast throws ClassCastException for anything but a VLETopology; the wrapper then
		// reads the new object, which is how an empty topology from the factory gets its content,
		// as RTSMEngineTest.wrap does.
		this.xml = (VLETopology)xml;
	}
}
