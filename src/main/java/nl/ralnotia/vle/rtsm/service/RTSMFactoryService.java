/*
 * Exposes two operations that turn an XML workflow description into a new RTSM resource and return
 * its endpoint reference. Each operation unmarshals the request into a workflow object from the
 * shared factory and looks up the resource home of the current call through ResourceContext. It
 * lets that home create and register the resource, then builds the reply address from the RTSM
 * service URL plus the returned key. Any failure along the way reaches the caller as a
 * RemoteException that wraps the cause.
 */
package nl.ralnotia.vle.rtsm.service;

import java.rmi.RemoteException;

import nl.ralnotia.vle.htopology.RTSM.Factory.CreateRTSMCompositeModuleRequestElement;
import nl.ralnotia.vle.htopology.RTSM.Factory.CreateRTSMResponseElement;
import nl.ralnotia.vle.htopology.RTSM.Factory.CreateRTSMTopologyRequestElement;
import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.htopology.VLETopology;
import nl.ralnotia.vle.rtsm.impl.Factory;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.TopologyI;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.utils.AddressingUtils;

/**
 * The factory service part of the {@link Factory Factory}, each host can have its own service factory, which the user can call to obtain
 * the base {@link RTSMResource RTSMResource}.
 * @see Factory
 */
public class RTSMFactoryService {

  public CreateRTSMResponseElement createRTSMCompositeModule(CreateRTSMCompositeModuleRequestElement createRTSMCompositeModuleRequestElement) throws RemoteException {
    try {
      // unmarshall the composite module
      VLECompositeModule compositeModuleXML = createRTSMCompositeModuleRequestElement.getCompositeModule();
      CompositeModuleI compositeModuleI = Factory.getWFDFactory().createCompositeModule();
      compositeModuleI.setXMLObject(compositeModuleXML);
      // The first reference points at the parent RTSM and the second at the delegation resource
      // holding the caller's credentials; the home turns them into a remote parent and a
      // credential.
      EndpointReferenceType eprParentRTSM = createRTSMCompositeModuleRequestElement.getEndpointReference();
      EndpointReferenceType eprDelegate = createRTSMCompositeModuleRequestElement.getEndpointReference2();
      ResourceContext ctx = ResourceContext.getResourceContext();
      // The cast requires this service to be deployed with an RTSMResourceHome as its home.
      RTSMResourceHome home = (RTSMResourceHome) ctx.getResourceHome();
      ResourceKey key = home.createRTSM(compositeModuleI, eprParentRTSM,eprDelegate);
      // Construct epr from factory url and the resource key;
      EndpointReferenceType resEpr = AddressingUtils.createEndpointReference(Factory.RTSM_SERVICE_URL, key);
      // return epr
      CreateRTSMResponseElement response = new CreateRTSMResponseElement();
      response.setEndpointReference(resEpr);

      return response;
    } catch (Exception e) {
      throw new RemoteException("createRTSMCompositeModule() exception", e);
    }
  }

  public CreateRTSMResponseElement createRTSMTopology(CreateRTSMTopologyRequestElement createRTSMTopologyRequestElement) throws RemoteException {
    try {
      VLETopology request = createRTSMTopologyRequestElement.getTopology();
      TopologyI topology = Factory.getWFDFactory().createTopology();
      topology.setXMLObject(request);
      //create service resource
      EndpointReferenceType eprDelegate = createRTSMTopologyRequestElement.getEndpointReference();
      ResourceContext ctx = ResourceContext.getResourceContext();
      RTSMResourceHome home = (RTSMResourceHome) ctx.getResourceHome();
      // Unlike the composite variant, this home call also starts executing the topology before the
      // key comes back.
      ResourceKey key = home.createRTSM(topology, eprDelegate);
      // Construct epr from factory url and the resource key;
      EndpointReferenceType resEpr = AddressingUtils.createEndpointReference(Factory.RTSM_SERVICE_URL, key);
      // return epr
      CreateRTSMResponseElement response = new CreateRTSMResponseElement();
      response.setEndpointReference(resEpr);

      return response;
    } catch (Exception e) {
      throw new RemoteException("createRTSMTopology() exception", e);
    }
  }
}
