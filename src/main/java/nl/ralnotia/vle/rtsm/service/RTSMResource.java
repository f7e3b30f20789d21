package nl.ralnotia.vle.rtsm.service;

import java.lang.reflect.Field;
import java.net.URI;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.ralnotia.vle.rtsm.AtomicModuleDelegateA;
import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.LauncherI;
import nl.ralnotia.vle.rtsm.RTSMEngine;
import nl.ralnotia.vle.rtsm.RTSMExtI;
import nl.ralnotia.vle.rtsm.impl.Factory;
import nl.ralnotia.vle.rtsm.service.client.RTSMRemote;
import nl.ralnotia.vle.wfd.AtomicModuleI;
import nl.ralnotia.vle.wfd.CompositeModuleI;
import nl.ralnotia.vle.wfd.ModuleI;
import nl.ralnotia.vle.wfd.ParameterI;
import nl.ralnotia.vle.wfd.TopologyI;
import nl.ralnotia.vle.wfd.VLEXMLFactory;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.delegation.DelegationUtil;
import org.globus.delegation.service.DelegationResource;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.X509Credential;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.wsrf.Resource;
import org.globus.wsrf.ResourceIdentifier;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.ResourceProperties;
import org.globus.wsrf.ResourceProperty;
import org.globus.wsrf.ResourcePropertySet;
import org.globus.wsrf.Topic;
import org.globus.wsrf.TopicList;
import org.globus.wsrf.TopicListAccessor;
import org.globus.wsrf.impl.ResourcePropertyTopic;
import org.globus.wsrf.impl.SimpleResourceKey;
import org.globus.wsrf.impl.SimpleResourceProperty;
import org.globus.wsrf.impl.SimpleResourcePropertySet;
import org.globus.wsrf.impl.SimpleTopicList;
import org.globus.wsrf.impl.security.authorization.HostAuthorization;
import org.globus.wsrf.impl.security.descriptor.ClientSecurityDescriptor;
import org.globus.wsrf.security.Constants;
import org.globus.wsrf.utils.AddressingUtils;
import org.ietf.jgss.GSSCredential;

/**
 * {@link RTSMResource RTSMResource} is inherited from the non-service {@link RTSMEngine RTSMEngine} and implements a number
 * of resource interfaces to get access to the resource framework. The amount of service specific resources are minimal, the
 * main thing it needs to do it publish the RTSM execution status as the current Resource Property. Furthermore several
 * callback methods are implemented to relay the {@link ConnectorI ConnectorI} events to the user.
 * @see RTSMEngine RTSMEngine
 */
public class RTSMResource extends RTSMEngine implements ConnectorI.Callback, Resource, ResourceIdentifier, ResourceProperties, TopicListAccessor {

  private Object key;
  private ResourcePropertySet propSet;
  private ResourceProperty status;
  private TopicList topicList;
  private LauncherI launcher;
  private ConnectorI connector;
  private GSSCredential credentials;
  private EndpointReferenceType eprDelegate;
  private AtomicInteger registeredModules = new AtomicInteger();
  private AtomicInteger unregisteredModules = new AtomicInteger();
  private int atomicModuleCount = 0;
  /** Keys of the RTSM and module resources, which share one home. */
  static final AtomicInteger keys = new AtomicInteger();
  private RTSMResourceHome rh;

  public void setResourceHome(RTSMResourceHome rh){
    this.rh=rh;
  }

  public RTSMResource() {
    this.key = generateKey();
    this.propSet = new SimpleResourcePropertySet(RTSMQNames.RTSM_RESOURCE_PROPERTIES);
    status = new SimpleResourceProperty(RTSMQNames.RP_STATUS);
    this.topicList = new SimpleTopicList(this);
    status = new ResourcePropertyTopic(status);
    topicList.addTopic((Topic) status);

    propSet.add(status);

    status.add("READY");
  }

  public void initTopology(TopologyI ti, EndpointReferenceType eprDelegate) throws Exception {
    this.eprDelegate=eprDelegate;
    this.credentials = getCredentialsByEpr(eprDelegate);
    System.err.println("RTSMResource.initTopology()  credentials = getCredentialsByEpr(eprDelegate);");
    this.launcher = Factory.createLauncher(this.credentials, getRtsmId(), ti.getRepositoryURI());
    System.err.println("RTSMResource.initTopology()  launcher = Factory.createLauncher(credentials, getRtsmId());");
    this.connector = Factory.createConnector(launcher, this);
    System.err.println("RTSMResource.initTopology()  connector = Factory.createConnector(launcher, this);");
    for (ModuleI mi : ti.getModules()) if (mi instanceof AtomicModuleI) atomicModuleCount++;
    super.initTopology(ti);
    System.err.println("RTSMResource.initTopology()");
  }

  public void initCompositeModule(CompositeModuleI cm, EndpointReferenceType eprRtsmUp,EndpointReferenceType eprDelegate) throws Exception {
    RTSMExtI rtsmUp = new RTSMRemote(eprRtsmUp);
    this.eprDelegate=eprDelegate;
    this.credentials = getCredentialsByEpr(eprDelegate);
    System.err.println("RTSMResource.initCompositeModule()  credentials = getCredentialsByEpr(eprDelegate);");
    this.launcher = Factory.createLauncher(this.credentials, getRtsmId(),cm.getTopology().getRepositoryURI());
    this.connector = Factory.createConnector(launcher, this);
    for (ModuleI mi : cm.getTopology().getModules()) if (mi instanceof AtomicModuleI) atomicModuleCount++;
    System.err.println("Number of Atomic modules:"+atomicModuleCount);
    super.initCompositeModule(cm, rtsmUp);
  }

  private Object generateKey() {
    return new Integer(keys.incrementAndGet());
  }

  public Object getID() {
    return key;
  }

  public ResourcePropertySet getResourcePropertySet() {
    return propSet;
  }

  public TopicList getTopicList() {
    return topicList;
  }

  public String getStatus(){
    return (String)status.get(0);
  }

  public RTSMExtI createRTSM(CompositeModuleI cm) throws Exception {
    System.err.println("in createRTSM(CompositeModuleI compositeModuleI) ");

    ResourceKey rkey = new SimpleResourceKey(RTSMQNames.KEY, key);
    EndpointReferenceType rtsmResEpr = AddressingUtils.createEndpointReference(Factory.RTSM_SERVICE_URL, rkey);

    EndpointReferenceType newEprDelegate;
    if (cm.getTopology().getRtsmURI().equals(new URI(Factory.RTSM_FACTORY_SERVICE_URL))) {
      newEprDelegate=eprDelegate;
    } else {
      String delegationFactoryServiceURL = "http://" + cm.getTopology().getRtsmURI().getHost() + ":"
              + cm.getTopology().getRtsmURI().getPort() + "/wsrf/services/DelegationFactoryService";
      newEprDelegate=getEprByCredential(delegationFactoryServiceURL,credentials);
    }
    return Factory.createRTSM(cm,rtsmResEpr,newEprDelegate);
  }

  public ConnectorI getConnector() {
    return connector;
  }

  public LauncherI getLauncher() {
    return launcher;
  }

  public AtomicModuleDelegateA createAtomicModuleDelegate(AtomicModuleI moduleI)  {
    AModuleResource amd = new AModuleResource();
    System.err.println("createAtomicModuleDelegate ID: " + moduleI.getInstanceID() + "RTSMID: " + getRtsmId());
    amd.init(moduleI, this);
    ResourceKey mrKey = new SimpleResourceKey(RTSMQNames.KEY, amd.getID());
    this.rh.addRes(mrKey, amd);
    return amd;
  }

  /**
   * The Extract the GSSCredential from a Delegation Epr and returns it
   * The method uses reflection to accomplish this that risks the interference in the future Globus releases
   * @param eprDelegate EPR of the resource with the saved delegated credentials
   * @return GSSCredential from the delegated resource
   * @throws Exception is being throw if the extraction wasn't successful
   */
  public static GSSCredential getCredentialsByEpr(EndpointReferenceType eprDelegate) throws Exception {
    DelegationResource delRes = DelegationUtil.getDelegationResource(eprDelegate);
    Field f = delRes.getClass().getDeclaredField("credential"); // NoSuchFieldException
    f.setAccessible(true);
    GlobusCredential gc = (GlobusCredential) f.get(delRes);
    System.out.println("GET CREDENTIAL " + gc.getSubject()+"\n");
    GSSCredential gssc = new GlobusGSSCredentialImpl(new X509Credential(gc.getPrivateKey(), gc.getCertificateChain()), GlobusGSSCredentialImpl.INITIATE_AND_ACCEPT);
    System.out.println("PROXY TYPE : " + gc.getProxyType());
    return gssc;
  }
  /**
   * Creates the Delegation resource for the user which contains delegated credentials and return it's EPR endpoint
   * @param delegationFactoryServiceURL URL of the DelegationFactoryService
   * @param credentials GSSCredential used to secure the calls to the delegation service, and the one delegated
   * (the default credential when null)
   * @return an EPR endpoint with which the resource can be accessed
   * @throws Exception is being throw if the creation wasn't successful
   */
  public static EndpointReferenceType getEprByCredential(String delegationFactoryServiceURL, GSSCredential credentials) throws Exception {
    EndpointReferenceType delegationEPR = AddressingUtils.createEndpointReference(delegationFactoryServiceURL, null);
    ClientSecurityDescriptor clientSecurity = new ClientSecurityDescriptor();
    clientSecurity.setGSSCredential(credentials);
    clientSecurity.setAuthz(HostAuthorization.getInstance());
    clientSecurity.setGSISecureMsg(Constants.SIGNATURE);
    clientSecurity.setGSITransport(Constants.SIGNATURE);
    X509Certificate[] certsToDelegateOn = DelegationUtil.getCertificateChainRP(delegationEPR, clientSecurity);
    final X509Certificate certToSign = certsToDelegateOn[0];
    GlobusCredential toDelegate = credentials == null ? GlobusCredential.getDefaultCredential()
            : new GlobusCredential(((GlobusGSSCredentialImpl) credentials).getPrivateKey(), ((GlobusGSSCredentialImpl) credentials).getCertificateChain());
    delegationEPR = DelegationUtil.delegate(delegationFactoryServiceURL, toDelegate, certToSign, 216000, true, clientSecurity);
    return delegationEPR;
  }

  public VLEXMLFactory getWFDFactory() {
    return Factory.getWFDFactory();
  }

  public void parameterChanged(String moduleID, String parameterName, String parameterValue) {
    for (ParameterI p : getModuleDelegate(moduleID).getModuleI().getParameters())
      if (p.getName().equals(parameterName)) p.setValue(parameterValue);
  }

  public void moduleIsReady(String id) {
    try {
      if (registeredModules.incrementAndGet() == atomicModuleCount)
        status.set(0,"Running");
      ((AtomicModuleDelegateA) getModuleDelegate(id)).moduleReady();
    } catch (Exception ex) {
      Logger.getLogger(RTSMResource.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

  public void moduleHasFinished(String id) {
    System.err.println("Module " + id + " has finished");
    if (unregisteredModules.incrementAndGet() == atomicModuleCount) {
      status.set(0,"Done");
    }

  }

  public void moduleException(String id) {
    System.err.println("Module " + id + " exception");
  }
}
