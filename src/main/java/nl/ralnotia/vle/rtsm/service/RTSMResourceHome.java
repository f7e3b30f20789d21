/*
 * Creates RTSM resources, registers each one under a key built from its id, and through addRes
 * also holds the per-module resources those RTSMs create. Only the topology variant starts
 * execution; a composite module's RTSM is registered here without being started.
 */
package nl.ralnotia.vle.rtsm.service;

import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.TopologyI;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.impl.ResourceHomeImpl;
import org.globus.wsrf.impl.SimpleResourceKey;

/**
 * The home factory implementation, which is responsible for creation of the {@link RTSMResource RTSMResource}.
 * The methods is used when a request is send to the {@link RTSMFactoryService factory service}.
 * @see RTSMFactoryService
 */
public class RTSMResourceHome extends ResourceHomeImpl {

  public ResourceKey createRTSM(TopologyI ti, EndpointReferenceType eprDelegate) throws Exception {
    System.err.println("In createRTSM(TopologyI topology, EndpointReferenceType eprDelegate)");
    RTSMResource rtsm = new RTSMResource();
    rtsm.initTopology(ti, eprDelegate);
    rtsm.setResourceHome(this);
    ResourceKey rtsmKey = new SimpleResourceKey(RTSMQNames.KEY, rtsm.getID());
    // Registering before executeTopology makes the resource reachable by its key while the
    // topology runs.
    super.add(rtsmKey, rtsm);
    System.err.println("Before rtsm.executeTopology();");
    rtsm.executeTopology();
    System.err.println("after rtsm.executeTopology();");
    return rtsmKey;
  }

  /**
   * Gives RTSMResource a public route to the inherited add, so module resources share this home's
   * key space.
   */
  public void addRes(ResourceKey key, AModuleResource mr) {
    super.add(key, mr);
  }

  public ResourceKey createRTSM(CompositeModuleI cm, EndpointReferenceType eprRemoteRTSM, EndpointReferenceType eprDelegate) throws Exception {
    System.err.println("createRTSM(CompositeModuleI compositeModule, EndpointRef");
    RTSMResource rtsm = new RTSMResource();
    rtsm.initCompositeModule(cm, eprRemoteRTSM, eprDelegate );
    rtsm.setResourceHome(this);
    ResourceKey rtsmKey = new SimpleResourceKey(RTSMQNames.KEY, rtsm.getID());
    add(rtsmKey, rtsm);
    return rtsmKey;
  }

}
