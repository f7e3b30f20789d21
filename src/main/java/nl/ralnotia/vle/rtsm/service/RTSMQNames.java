package nl.ralnotia.vle.rtsm.service;

import javax.xml.namespace.QName;

/**
 * Names of the RTSM resource key and of the resource properties of RTSM and module resources.
 */
public interface RTSMQNames {

	String NS = "http://ralnotia.nl/vle/RTSM";

	QName KEY = new QName(NS, "RTSMResourceKey");

	QName RTSM_RESOURCE_PROPERTIES = new QName(NS, "RTSMResourceProperties");
	QName RP_STATUS = new QName(NS, "Status");

	QName MODULE_RESOURCE_PROPERTIES = new QName(NS, "ModuleResourceProperties");
	QName RP_STDERR_LAST_STRING = new QName(NS, "StdErrLastString");
	QName RP_STDERR_LOG = new QName(NS, "StdErrLog");
	QName RP_STDOUT_LAST_STRING = new QName(NS, "StdOutLastString");
	QName RP_STDOUT_LOG = new QName(NS, "StdOutLog");
	QName RP_MODULE_STATUS = new QName(NS, "ModuleStatus");
}
