/*
 * Holds process-wide setup for the RTSM side and builds its parts. A static block derives the
 * service URLs from the container's base URL and loads the "Axis" XML factory, ending the JVM with
 * status -1 if either fails, so every caller finds both ready. The connector, launcher and remote
 * RTSM are built here, so callers depend only on the interfaces these methods return.
 */
package nl.ralnotia.vle.rtsm.impl;

import java.io.IOException;
import java.net.URI;

import nl.ralnotia.vle.htopology.RTSM.Factory.CreateRTSMCompositeModuleRequestElement;
import nl.ralnotia.vle.htopology.RTSM.Factory.CreateRTSMResponseElement;
import nl.ralnotia.vle.htopology.RTSM.Factory.RTSMFactoryPortType;
import nl.ralnotia.vle.htopology.RTSM.Factory.service.RTSMFactoryServiceAddressingLocator;
import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.LauncherI;
import nl.ralnotia.vle.rtsm.RTSMExtI;
import nl.ralnotia.vle.rtsm.impl.connector.ConnectorImplIP;
import nl.ralnotia.vle.rtsm.impl.gt3Launcher.GramLauncherImpl;
import nl.ralnotia.vle.rtsm.service.client.RTSMRemote;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.GetXMLFactory;
import nl.ralnotia.vle.wfd.VLEXMLFactory;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.container.ServiceHost;
import org.ietf.jgss.GSSCredential;

public class Factory {
	
	/**
	 * Loaded once in the static block; getWFDFactory hands out this one shared instance.
	 */
	private static VLEXMLFactory factory;
	
	static{
		try {
			BASE_URL = ServiceHost.getBaseURL().toString();			
			MODULE_SERVICE_URL  = Factory.BASE_URL+"RTSMService";
			RTSM_SERVICE_URL    = Factory.BASE_URL+"RTSMService";
			RTSM_FACTORY_SERVICE_URL = Factory.BASE_URL+"RTSMFactoryService";
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		try {
			factory = GetXMLFactory.get("Axis");
		} catch (Exception e) {			
			e.printStackTrace();
			System.exit(-1);
		}	
	}
	
	public static final VLEXMLFactory getWFDFactory(){
		return factory;
	}


	
	public static LauncherI createLauncher(GSSCredential cred, String rtsmId, URI repositoryURL) throws IOException {
		return new GramLauncherImpl(cred, rtsmId, repositoryURL);
	}

	
	
	public static ConnectorI createConnector(ConnectorI.Callback callback){
		return new ConnectorImplIP( callback);
	}

	
	/**
	 * setLauncher also hands the launcher the connector's RTSM ID, host and port as environment
	 * values, so the launched module can connect back to this connector.
	 */
	public static ConnectorI createConnector(LauncherI launcher, ConnectorI.Callback callback){
		ConnectorI res = new ConnectorImplIP(callback);
		res.setLauncher(launcher);
		return res;
	}
	
	
	/**
	 * Asks the remote RTSM factory named by the topology's RTSM URI to create a child RTSM for the
	 * composite module, passing the parent and delegate endpoint references, and wraps the
	 * returned endpoint reference in an RTSMRemote proxy. The module's XML object must be a
	 * VLECompositeModule, or the cast throws.
	 */
	public static RTSMExtI createRTSM(CompositeModuleI compositeModule, EndpointReferenceType parentRtsmEpr, EndpointReferenceType eprDelegate)throws Exception{
		RTSMFactoryServiceAddressingLocator factoryLocator = new RTSMFactoryServiceAddressingLocator();
        EndpointReferenceType endpoint = new EndpointReferenceType();
        endpoint.setAddress(new Address(compositeModule.getTopology().getRtsmURI().toASCIIString()));
        System.err.println(compositeModule.getTopology().getRtsmURI().toASCIIString());
        RTSMFactoryPortType rtsmFactory = factoryLocator.getRTSMFactoryPortTypePort(endpoint);
        
        CreateRTSMCompositeModuleRequestElement re = new CreateRTSMCompositeModuleRequestElement();
        re.setEndpointReference(parentRtsmEpr);
        re.setEndpointReference2(eprDelegate);
        re.setCompositeModule((VLECompositeModule)compositeModule.getXMLObject());
        CreateRTSMResponseElement resp = rtsmFactory.createRTSMCompositeModule(re);        
        return new RTSMRemote(resp.getEndpointReference());
    }
	
	
	
	/**
	 * These fields have no initializers, so the values assigned in the static block above are kept
	 * even though the declarations come later in the class.
	 */
	public static String BASE_URL;
	public static String MODULE_SERVICE_URL;
	public static String RTSM_SERVICE_URL;
	public static String RTSM_FACTORY_SERVICE_URL;
	public static String DELEGATION_FACTORY_SERVICE_URL;
	
}
