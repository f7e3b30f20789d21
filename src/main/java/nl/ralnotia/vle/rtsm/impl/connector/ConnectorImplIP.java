/*
 * Links one RTSM to the modules it launches. Each instance gets a random ID and is kept in a
 * static map, so a connection naming that ID can be routed to it through getConnectorImplIP.
 * Loading the class starts a ConnectorReactor thread on the RPC port and a task that drops idle
 * entries from the map. The command methods look up a module's ConnectorHandler and run one
 * command under its monitor, while register, unregister and parameter events are forwarded to the
 * callback.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nl.ralnotia.vle.rtsm.ConnectorI;
import nl.ralnotia.vle.rtsm.LauncherI;
import nl.ralnotia.vle.rtsm.impl.connector.scommand.Connect;
import nl.ralnotia.vle.rtsm.impl.connector.scommand.GetParameter;
import nl.ralnotia.vle.rtsm.impl.connector.scommand.ResolveInputPort;
import nl.ralnotia.vle.rtsm.impl.connector.scommand.Run;
import nl.ralnotia.vle.rtsm.impl.connector.scommand.SetParameter;
import nl.ralnotia.vle.rtsm.impl.connector.scommand.VNCConnect;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.globus.util.Util;

public class ConnectorImplIP implements ConnectorI{
	/**
	 * One hour in milliseconds (1000*60*60 = 3,600,000), compared with currentTimeMillis
	 * differences.
	 */
	public final static long TIMEOUT_FOR_CONNECTOR_MAP = 1000l*60*60;
	/**
	 * 30*60 = 1800, in seconds as the scheduler is told, so the map is cleaned every 30 minutes,
	 * starting 30 minutes after the class loads.
	 */
	public final static long TIMEOUT_FOR_CLEANING_CONNECTOR_MAP = 30*60;
	/**
	 * Shared by every instance and the cleanup task; every access here synchronizes on the map
	 * itself.
	 */
	private static Map<String/* RTSM ID */, ConnectorImplIP> rtsmToConnectorMap = new HashMap<String, ConnectorImplIP>();
	private static final SecureRandom rtsmIdGenerator = new SecureRandom();
	private LauncherI launcher = null;
	private static int connectorPort;
	private static String connectorHost;
	private static Logger mLogger = Logger.getLogger(ConnectorImplIP.class.getName());
	
	/**
	 * Module ID to its open connection; filled by registerModule, emptied by unregisterModule, and
	 * its size decides whether cleanup may drop this connector.
	 */
	private volatile Map<String /*module ID*/, ConnectorHandler> modulesMap;
	private String rtsmId;
	/**
	 * Creation time until the first registration, then the time of the latest one; read by the
	 * cleanup task on another thread.
	 */
	private volatile long lastRegistrationTimeStamp;
	public ConnectorI.Callback callback;
	
	

	static{
		try {
			// Port 10808 unless the vlerpcport system property gives another; a non-number or a
			// port the reactor cannot bind ends the JVM with status -1.
			int port = 10808;
			String sport = System.getProperty("vlerpcport");
			if(sport!=null){
				port = Integer.parseInt(sport);
			}
			ConnectorReactor cr = new ConnectorReactor(port);
			connectorPort=port;
			// This host address and the port are what setLauncher hands to modules so they can
			// connect back.
			connectorHost= Util.getLocalHostAddress();
			new Thread(cr).start();
			Executors.newScheduledThreadPool(1).scheduleAtFixedRate(new Runnable(){
				public void run(){
					cleanupRtsmToConnectorMap();
				}
			},
					TIMEOUT_FOR_CLEANING_CONNECTOR_MAP, 
					TIMEOUT_FOR_CLEANING_CONNECTOR_MAP, 
					TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	
	public static void cleanupRtsmToConnectorMap(){
		System.err.println("cleanupRtsmToConnectorMap is activated");
		synchronized(rtsmToConnectorMap){
			Iterator<Map.Entry<String, ConnectorImplIP>> it = rtsmToConnectorMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, ConnectorImplIP> entry = it.next();
				// An entry is dropped only when it has no modules and its last registration is
				// over an hour old. A connector that never registered counts from its creation.
				if(entry.getValue().modulesMap.size() == 0){
					if(System.currentTimeMillis() - entry.getValue().lastRegistrationTimeStamp>TIMEOUT_FOR_CONNECTOR_MAP){
						it.remove();
						System.err.println(entry.getKey() + " RTSM_ID has been removed from rtsmToConnectorMap");
					}
				}
			}
		}
		
	}
	
	/**
	 * Fails for an ID never created or already removed by cleanup.
	 */
	public static ConnectorImplIP getConnectorImplIP(String rtsmID) throws Exception{
			
			ConnectorImplIP res;
			synchronized(rtsmToConnectorMap){
				res = rtsmToConnectorMap.get(rtsmID);
			}
			if(res == null){
				throw new Exception("RTSM ID '" + rtsmID + "' is not registered");
			}else{
				return res;
			}
	}
	
	public ConnectorImplIP(ConnectorI.Callback callback){
		this.callback = callback;
		this.modulesMap = Collections.synchronizedMap(new HashMap<String, ConnectorHandler>());
		this.lastRegistrationTimeStamp = System.currentTimeMillis();
		synchronized(rtsmToConnectorMap){
			do{
				// Masking the sign bit makes the ID a non-negative decimal in 0..2^63-1; the loop
				// redraws on a clash, and holding the map lock keeps concurrent constructors from
				// taking the same ID.
				rtsmId = Long.toString(rtsmIdGenerator.nextLong() & Long.MAX_VALUE);
			}while(rtsmToConnectorMap.containsKey(rtsmId));
			rtsmToConnectorMap.put(rtsmId, this);
		}
	}
	
	public void setLauncher(LauncherI launcher) {		
		this.launcher = launcher;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("RTSM_ID", rtsmId);
		parameters.put("RTSM_HOST", connectorHost);		
		parameters.put("RTSM_PORT", Integer.toString(connectorPort));
		this.launcher.setEnvironment(parameters);
	}	
	


	
	public void shutdown() {
		if(launcher!= null){
			launcher.shutdown();
		}	
	}

	public void setParameter(String moduleID, String parameterName, String parameterValue)throws Exception {
		ConnectorHandler ch = modulesMap.get(moduleID);
		
		// Locking the module's handler lets only one command at a time run for that module from
		// this connector.
		synchronized(ch){
			SetParameter.perform(ch, parameterName, parameterValue);
		}
	}

	public String getParameter(String moduleID, String parameterName) throws Exception {
		ConnectorHandler ch = modulesMap.get(moduleID);
		String res;
		synchronized(ch){
			res = GetParameter.perform(ch, parameterName);
		}
		return res;
	}

	public void connect(String fromID, String fromName, URL to) throws Exception {
		ConnectorHandler ch ;
		synchronized(modulesMap){
			ch = modulesMap.get(fromID);
		}
		System.err.print("connect " + fromID + ":" + fromName + "   " + to.hostname + ":" + to.port);
		synchronized(ch){
			Connect.perform(ch, fromName, to);
		}
		System.err.println("...........DONE");
	}

	public void run(String moduleId) throws Exception {
		
		ConnectorHandler ch = modulesMap.get(moduleId);
		mLogger.debug("run(" + moduleId + ")");
		synchronized(ch){
			Run.perform(ch);
		}
	}

	public URL resolveInputPort(String moduleID, String portName)throws Exception {
		ConnectorHandler ch = modulesMap.get(moduleID);
		mLogger.debug("resolveInputPort " + moduleID + ":" + portName);
		URL url;
		synchronized(ch){
			url = ResolveInputPort.perform(ch, portName);
			mLogger.debug(url.hostname);
			mLogger.debug(url.port);
		}
		return url;
	}

	public void vncconnect(String moduleID, URL to)throws Exception {
		ConnectorHandler ch = modulesMap.get(moduleID);
		mLogger.debug("vncconnect " + moduleID);
		synchronized(ch){
			VNCConnect.perform(ch, to);
		}
	}
	
	/**
	 * Called through ConnectorHandler.reset after a network error; moduleId is null if the
	 * connection never had one set, and removing null from the map finds nothing, so no finish is
	 * reported.
	 */
	void exception(String moduleId){
		mLogger.debug("Network exception");
		try{
			unregisterModule(moduleId);
		}catch (Exception ex) {			
			ex.printStackTrace();
		}
		
	}	
	
	
	public void registerModule(String moduleId, ConnectorHandler ch, int vncPort)throws Exception {
		mLogger.debug("registerModule:" + moduleId);
		

		synchronized(modulesMap){
			modulesMap.put(moduleId, ch);
			// Refreshing the stamp keeps cleanup from dropping this connector within an hour after
			// its last module leaves.
			lastRegistrationTimeStamp = System.currentTimeMillis();
		}	
		// The callback runs after the map lock is released.
		if(callback != null){
			callback.moduleIsReady(moduleId);
		}
		
		
		
	}
	public void unregisterModule(String moduleID){
		mLogger.debug("unregisterModule:" + moduleID);
		boolean registered;
		synchronized(modulesMap){
			registered = modulesMap.remove(moduleID) != null;
		}
		// A module that closes its connection right after UNREGISTER_MODULE comes here twice; it
		// has finished once.
		if(registered && callback != null){
			callback.moduleHasFinished(moduleID);
		}
		
	}
	public void parameterChanged(String moduleId, String parameterName, String parameterValue){
		if(callback != null){
			callback.parameterChanged(moduleId, parameterName, parameterValue);
		}
	}
	
	
	
	protected void finalize(){
		mLogger.debug("ConnectorImpl is been FINALIZED for RTSM " + rtsmId);
	}
	
	/**
	 * Manual check: creates a connector with no callback, prints its ID, waits 30 seconds for a
	 * module to register, then sets a parameter on module "mid".
	 */
	public static void main(String [] args){
		try {
			PropertyConfigurator.configure(System.getenv("GLOBUS_LOCATION") + "/log4j.properties");
			ConnectorImplIP connector = new ConnectorImplIP(null);
			System.out.println("Create RTSM with ID: " + connector.rtsmId);
			
			Thread.sleep(30000);
			System.out.println("After sleep");
			connector.setParameter("mid", "name", "value");
				
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}
}
