/*
 * Implements the RTSM web service operations, with no state of its own. Each method takes the
 * resource bound to the calling request from ResourceContext, casts it to RTSMResource or
 * AModuleResource, and converts the request element into internal types such as ConnectorI.URL or
 * PortDescrI lists. It then hands the work to the resource, its connector or a module delegate,
 * and wraps any result in a response element. All shared state lives in the context resource, so
 * which resource a call reaches depends on the endpoint it was addressed to.
 */
package nl.ralnotia.vle.rtsm.service;

import java.rmi.RemoteException;
import java.util.LinkedList;

import nl.ralnotia.vle.htopology.RTSM.ConnectRequestElement;
import nl.ralnotia.vle.htopology.RTSM.ConnectResponseElement;
import nl.ralnotia.vle.htopology.RTSM.ConnectVncRequestElement;
import nl.ralnotia.vle.htopology.RTSM.ConnectVncResponseElement;
import nl.ralnotia.vle.htopology.RTSM.ConnectorURL;
import nl.ralnotia.vle.htopology.RTSM.ExecuteTopologyRequestElement;
import nl.ralnotia.vle.htopology.RTSM.ExecuteTopologyResponseElement;
import nl.ralnotia.vle.htopology.RTSM.GetInnerRtsmRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetInnerRtsmResponseElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleResponseElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleStatusRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleXMLRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleXMLResponseElement;
import nl.ralnotia.vle.htopology.RTSM.GetParameterRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetRtsmStatusRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetStdErrLogRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetStdOutLogRequestElement;
import nl.ralnotia.vle.htopology.RTSM.PortsReadyRequestElement;
import nl.ralnotia.vle.htopology.RTSM.PortsReadyResponseElement;
import nl.ralnotia.vle.htopology.RTSM.ResolveInputPortRequestElement;
import nl.ralnotia.vle.htopology.RTSM.ResolveInputPortResponseElement;
import nl.ralnotia.vle.htopology.RTSM.SetParameterRequestElement;
import nl.ralnotia.vle.htopology.RTSM.SetParameterResponseElement;
import nl.ralnotia.vle.htopology.RTSM.SetStartedRequestElement;
import nl.ralnotia.vle.htopology.RTSM.SetStartedResponseElement;
import nl.ralnotia.vle.htopology.VLEModule;
import nl.ralnotia.vle.htopology.VLEPortDescr;
import nl.ralnotia.vle.rtsm.CompositeModuleDelegate;
import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.ModuleDelegateI;
import nl.ralnotia.vle.rtsm.impl.Factory;
import nl.ralnotia.vle.rtsm.service.client.RTSMRemote;
import nl.ralnotia.vle.wfd.PortDescrI;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.impl.SimpleResourceKey;
import org.globus.wsrf.utils.AddressingUtils;

public class RTSMService {

	/**
	 * Reads the status string from the RTSM resource of the current call. Any failure, including a
	 * ClassCastException when the context resource is not an RTSMResource, reaches the caller as a
	 * RemoteException with the original as cause.
	 */
	public String getRTSMStatus(GetRtsmStatusRequestElement e) throws RemoteException {
        try {
            RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            return rtsmRes.getStatus();
        } catch (Exception ex) {
            throw new RemoteException("getRTSMStatus() Exception", ex);
        }
    }
    
    public String getParameter (GetParameterRequestElement e) throws RemoteException {
        try {
            RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            String moduleId = e.getInstanceID();
            String parameterName = e.getParameterName();
			ModuleDelegateI md = rtsmRes.getModuleDelegate(moduleId);

            // moduleId not yet configured? or not AtomicModuleDelegate
            if (md == null || !(md instanceof AModuleResource)) {
                throw new Exception("No atomic module with ID '" +moduleId +"'");
            }

            // The delegate is used only to validate the ID, so unknown IDs and composite delegates
            // are rejected before the connector is asked. The value itself is fetched through the
            // resource's connector, keyed by module ID.
            return rtsmRes.getConnector().getParameter(moduleId, parameterName);
        } catch (Exception ex) {
            throw new RemoteException("getParameter Exception", ex);
        }
    }

    /**
     * Uses the same atomic-module guard as getParameter, then writes through the connector. The
     * empty response element is the only success signal, and every failure arrives as a
     * RemoteException.
     */
    public SetParameterResponseElement setParameter(SetParameterRequestElement e) throws RemoteException {
        try {
            RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            String moduleId = e.getInstanceID();
            String parameterName = e.getParameterName();
			String parameterValue = e.getParameterValue();
            ModuleDelegateI md = rtsmRes.getModuleDelegate(moduleId);

            // moduleId not yet configured? or not AtomicModuleDelegate
            if (md == null || !(md instanceof AModuleResource)) {
                throw new Exception("No atomic module with ID '" +moduleId +"'");
            }
            rtsmRes.getConnector().setParameter(moduleId,
                                                parameterName,
												parameterValue);

            return new SetParameterResponseElement();
		}
		catch (Exception ex) {
            throw new RemoteException("setParameter Exception", ex);
        }
    }

    public ConnectVncResponseElement connectVnc(ConnectVncRequestElement e) throws RemoteException {
        try {
            RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            String moduleId = e.getInstanceID();
			ConnectorURL paramUrl = e.getVncURL();

			// A missing VNC URL in the request makes this line throw a NullPointerException, which
			// the catch below wraps like any other error.
			System.err.println("Hostname():" +paramUrl.getHostname() +"   Port:" +paramUrl.getPort() );
			
            //Konverze typu nova struktura
            ConnectorI.URL connectorUrl = new ConnectorI.URL();
            // Unlike getParameter and setParameter, this method does not check the module ID
            // against the resource's delegates; the ID goes straight to the connector with the
            // converted URL.
            connectorUrl.hostname = paramUrl.getHostname();
            connectorUrl.port     = paramUrl.getPort();
            rtsmRes.getConnector().vncconnect(moduleId, connectorUrl);
            return new ConnectVncResponseElement();
		}
		catch (Exception ex) {
			throw new RemoteException("connectVnc() Exception", ex);
		}
    }
    
    
    /**
     * Returns an endpoint reference to the atomic module resource with the given ID.
     * 
     * @param e moduleID
     * @return module endpoint reference
     */
    public GetModuleResponseElement getModule(GetModuleRequestElement e)
    																throws RemoteException {
        try {
            RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            String moduleId = e.getInstanceID();
            ModuleDelegateI md = rtsmRes.getModuleDelegate(moduleId);
            // A null delegate for an unknown ID survives this cast and fails at amr.getID() below,
            // while a composite delegate fails here with a ClassCastException. In both cases the
            // caller receives a RemoteException.
            AModuleResource amr = (AModuleResource)md;
            
            // The key is built from the module resource's own ID under RTSMQNames.KEY. The
            // returned reference therefore addresses the module resource at
            // Factory.MODULE_SERVICE_URL, not this RTSM.
            ResourceKey key = new SimpleResourceKey(RTSMQNames.KEY, amr.getID());
            EndpointReferenceType resEpr = AddressingUtils.createEndpointReference( Factory.MODULE_SERVICE_URL, key );
            
            GetModuleResponseElement response = new GetModuleResponseElement();
            response.setEndpointReference(resEpr);
        	return response;
            
        } catch (Exception ex) {
            throw new RemoteException("getRTSMStatus() Exception", ex);
        }
    }
    
	
	public ConnectResponseElement connect(ConnectRequestElement e) throws RemoteException {
        try {
            RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            String moduleId = e.getInstanceID();
			String portName = e.getPortName();
			ConnectorURL parUrl = e.getToURL();
			
            //Konverze typu na novou strutkturu
            ConnectorI.URL toURL = new ConnectorI.URL();
            toURL.hostname = parUrl.getHostname();
            toURL.port     = parUrl.getPort();
            // Connecting goes through the module delegate rather than the connector, so any
            // delegate type may handle it. An unknown module ID yields a null delegate, and the
            // resulting NullPointerException is wrapped.
            rtsmRes.getModuleDelegate(moduleId).connect(portName, toURL);
			
			
        	return new ConnectResponseElement();
            
        } catch (Exception ex) {
            throw new RemoteException("connect() Exception",ex);
        }
    }
    
    public ResolveInputPortResponseElement resolveInputPort(ResolveInputPortRequestElement e)
    																throws RemoteException {
        try {
            RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            String moduleID = e.getInstanceID();
			String portName = e.getPortName();
			// The resource performs the lookup. Its ConnectorI.URL is then copied field by field
			// into the wire-level ConnectorURL, the reverse of the conversion done in connect().
			ConnectorI.URL url = rtsmRes.resolveInputPort(moduleID, portName);
			ResolveInputPortResponseElement response = new ResolveInputPortResponseElement();
			ConnectorURL cnUrl = new ConnectorURL();
			cnUrl.setHostname(url.hostname);
			cnUrl.setPort(url.port);
			response.setInputPortURL(cnUrl);
            return response;
        } catch (Exception ex) {
            throw new RemoteException("resolveInputPort() Exception", ex);
        }
    }
    
    
    /**
     * Passes the input and output port descriptions of a composite module
     * to the RTSM resource.
     */
    public PortsReadyResponseElement portsReady(PortsReadyRequestElement e) throws RemoteException {
        try {
    		RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            System.err.println("Resource is: "+rtsmRes);
    		String compositeModuleId = e.getCompositeModuleId();
            //input port descriptions
    		LinkedList<PortDescrI> inputPortDescr = new LinkedList<PortDescrI>();
    		// A request without input ports gives null here, not an empty array. The guard turns
    		// that into an empty list, so the resource always receives two non-null lists.
    		if (e.getInputPorts() != null) {
            	for (VLEPortDescr xmlDescr: e.getInputPorts()) {
            		// Each XML descriptor is wrapped in a fresh PortDescrI from the WFD factory,
            		// and the list keeps the request order.
            		PortDescrI d = Factory.getWFDFactory().createPortDescr();
            		d.setXMLObject(xmlDescr);
            		inputPortDescr.add(d);
            	}
            }
            //output port description
    		LinkedList<PortDescrI> outputPortDescr = new LinkedList<PortDescrI>();
    		// Gets the same null handling as the inputs. For example, a request with two input
    		// ports and none for output reaches the resource as lists of size 2 and 0.
    		if (e.getOutputPorts() != null) {
            	for (VLEPortDescr xmlDescr: e.getOutputPorts()) {
            		PortDescrI d = Factory.getWFDFactory().createPortDescr();
            		d.setXMLObject(xmlDescr);
            		outputPortDescr.add(d);
            	}
            }
            
            // Both lists are handed over together with the composite module's ID, so the resource
            // can match them to that module.
            rtsmRes.portsReady(compositeModuleId, inputPortDescr, outputPortDescr);
            
            return new PortsReadyResponseElement();
        } catch (Exception ex) {
            throw new RemoteException("portsReady() Exception", ex);
        }
    }
    
    
    /**
	 * Marks the RTSM resource as started.
     */
    public SetStartedResponseElement setStarted(SetStartedRequestElement e) throws RemoteException {
        try {
    		RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            System.err.println("setStarted service method:  " +rtsmRes);
            // Nothing from the request element is used; the call only changes state on the
            // resource bound to the current context.
            rtsmRes.setStarted();
            
            return new SetStartedResponseElement();
        } catch (Exception ex) {
            throw new RemoteException("setStarted() Exception", ex);
        }
    }
    
    
    public ExecuteTopologyResponseElement executeTopology(ExecuteTopologyRequestElement e) throws RemoteException {
        try {
    		RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
            // The request carries no arguments, so execution works entirely from what the resource
            // already holds.
            rtsmRes.executeTopology();
            
            return new ExecuteTopologyResponseElement();
        } catch (Exception ex) {
            throw new RemoteException("executeTopology() Exception",ex);
        }
    }
    
    public GetInnerRtsmResponseElement getInnerRtsm(GetInnerRtsmRequestElement e) throws RemoteException {
        try {
    		RTSMResource rtsmRes = (RTSMResource)ResourceContext.getResourceContext().getResource();
    		String compositeModuleId = e.getInstanceID();
    		ModuleDelegateI md = rtsmRes.getModuleDelegate(compositeModuleId);
    		// The ID must name a composite module; an atomic delegate fails this cast with a
    		// ClassCastException, which is wrapped below.
    		CompositeModuleDelegate cmd = (CompositeModuleDelegate)md;
    		
    		// The inner RTSM is cast to RTSMRemote so that its endpoint reference can be read.
    		// Returning that reference lets the caller address the nested RTSM directly.
    		RTSMRemote innerRtsm = (RTSMRemote)cmd.getInnerRtsm();
            System.err.println("RTSMService.getInnerRtsm(): found inner rtsm for module "
            					+compositeModuleId+" "+innerRtsm);
            GetInnerRtsmResponseElement res = new GetInnerRtsmResponseElement();
            res.setEndpointReference(innerRtsm.getRtsmEpr());
            return res;
        } catch (Exception ex) {
            throw new RemoteException("getInnerRtsm() Exception", ex);
        }
    }
    
    public String getStdOut(GetStdOutLogRequestElement e) throws RemoteException {
    	// This method and the two below expect the context resource to be an AModuleResource
    	// rather than an RTSMResource, so they serve module endpoints. They have no try block, so
    	// a wrong resource type surfaces as an unchecked ClassCastException instead of a
    	// RemoteException.
    	AModuleResource mRes = (AModuleResource)ResourceContext.getResourceContext().getResource();
		return mRes.getStdOut();
    }
    public String getStdErr(GetStdErrLogRequestElement e) throws RemoteException {
    	AModuleResource mRes = (AModuleResource)ResourceContext.getResourceContext().getResource();
		return mRes.getStdErr();
    }
    public String getModuleStatus(GetModuleStatusRequestElement e) throws RemoteException {
    	AModuleResource mRes = (AModuleResource)ResourceContext.getResourceContext().getResource();
		return mRes.getStatus();
    }
    
    public GetModuleXMLResponseElement getModuleXML(GetModuleXMLRequestElement e) throws RemoteException {
        try {
    		AModuleResource mRes = (AModuleResource)ResourceContext.getResourceContext().getResource();
    		GetModuleXMLResponseElement res = new GetModuleXMLResponseElement();
    		// The module's XML object is cast to VLEModule to fit the response element. Any
    		// failure, including that cast, is wrapped in a RemoteException.
    		res.setModuleXML((VLEModule)mRes.getModuleI().getXMLObject());
    		return res;
		} catch (Exception ex) {
			throw new RemoteException("getModuleXML() Exception", ex);
        }
    }
	
}
