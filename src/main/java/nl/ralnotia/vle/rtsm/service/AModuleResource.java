/*
 * Holds the web-service state of one atomic module: stdout and stderr, each as a last chunk and an
 * accumulated log, plus a status history, all as single-valued resource properties. init must run
 * first, because it builds the property set, the topic list and the key that the getters return.
 * The change callbacks then overwrite or append to element 0 of those properties. The last-chunk
 * and status properties are also topics, so subscribers are notified of each change, while the two
 * logs can only be read.
 */
package nl.ralnotia.vle.rtsm.service;

import nl.ralnotia.vle.rtsm.AtomicModuleDelegateA;
import nl.ralnotia.vle.rtsm.RTSMIntI;
import nl.ralnotia.vle.wfd.AtomicModuleI;

import org.globus.wsrf.Resource;
import org.globus.wsrf.ResourceIdentifier;
import org.globus.wsrf.ResourceProperties;
import org.globus.wsrf.ResourceProperty;
import org.globus.wsrf.ResourcePropertySet;
import org.globus.wsrf.Topic;
import org.globus.wsrf.TopicList;
import org.globus.wsrf.TopicListAccessor;
import org.globus.wsrf.impl.ResourcePropertyTopic;
import org.globus.wsrf.impl.SimpleResourceProperty;
import org.globus.wsrf.impl.SimpleResourcePropertySet;
import org.globus.wsrf.impl.SimpleTopicList;

/**
 * The service part of the Atomic module implementation, part of the RTSMResource Resource. It hosts the resource properties
 * that get filled with the {@link ModuleI ModuleI} events that are fired.
 * @see ModuleI
 */
public class AModuleResource extends AtomicModuleDelegateA implements Resource, ResourceIdentifier, ResourceProperties, TopicListAccessor {

  private ResourcePropertySet propSet;
  private ResourceProperty stderrLastString,  stderrLog,  stdoutLastString,  stdoutLog,  moduleStatus;
  private Object key;
  private TopicList topicList;

  @Override
  public void init(AtomicModuleI mi, RTSMIntI rtsm)  {
    super.init(mi, rtsm);
    // Draws from the counter shared with RTSMResource, so module keys and RTSM keys stored in the
    // same home never collide.
    this.key = generateKey();
    this.propSet = new SimpleResourcePropertySet(RTSMQNames.MODULE_RESOURCE_PROPERTIES);
    stderrLastString = new SimpleResourceProperty(RTSMQNames.RP_STDERR_LAST_STRING);
    stderrLog = new SimpleResourceProperty(RTSMQNames.RP_STDERR_LOG);
    stdoutLastString = new SimpleResourceProperty(RTSMQNames.RP_STDOUT_LAST_STRING);
    stdoutLog = new SimpleResourceProperty(RTSMQNames.RP_STDOUT_LOG);
    moduleStatus = new SimpleResourceProperty(RTSMQNames.RP_MODULE_STATUS);
    this.topicList = new SimpleTopicList(this);

    // The topic wrappers replace the plain properties before they enter the property set, so the
    // set and the change methods both use the notifying objects.
    stderrLastString = new ResourcePropertyTopic(stderrLastString);
    stdoutLastString = new ResourcePropertyTopic(stdoutLastString);
    moduleStatus = new ResourcePropertyTopic(moduleStatus);
    ((ResourcePropertyTopic) moduleStatus).setSendOldValue(true);
    topicList.addTopic((Topic) stderrLastString);
    topicList.addTopic((Topic) stdoutLastString);
    topicList.addTopic((Topic) moduleStatus);

    propSet.add(stderrLastString);
    propSet.add(stderrLog);
    propSet.add(stdoutLastString);
    propSet.add(stdoutLog);
    propSet.add(moduleStatus);
    // Seeds one element in each property so that index 0 exists for the later set and get calls.
    stderrLog.add("");
    stderrLastString.add("");
    stdoutLog.add("");
    stdoutLastString.add("");
    moduleStatus.add("NOT SUBMITTED");
  }


  private Object generateKey() {
    return new Integer(RTSMResource.keys.incrementAndGet());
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

  public void stdoutChanged(String s) {
    stdoutLastString.set(0, s);
    // Appends to the accumulated text, so a log of "ab" followed by "c" becomes "abc".
    stdoutLog.set(0, stdoutLog.get(0) + s);
  }

  public void stderrChanged(String s) {
    stderrLastString.set(0, s);
    stderrLog.set(0, stderrLog.get(0) + s);
  }

  public void statusChanged(String s) {
    // Appends a line instead of replacing, so after moduleReady the value reads "NOT SUBMITTED"
    // with "The module has been registered in RTSM" on the next line.
    moduleStatus.set(0, moduleStatus.get(0) + "\n" + s);
  }

  public String getStdErr() {
    return (String) stderrLog.get(0);
  }

  public String getStdOut() {
    return (String) stdoutLog.get(0);
  }

  public String getStatus() {
    return (String) moduleStatus.get(0);
  }

  public void exception(Exception e) {
    e.printStackTrace();
  }

  @Override
  public void moduleReady() throws Exception {
    super.moduleReady();
    statusChanged("The module has been registered in RTSM");
  }
}
