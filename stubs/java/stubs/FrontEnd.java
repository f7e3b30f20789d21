/*
 * Stand-in for the workflow editor that submits topologies to the RTSM.
 * It reads a topology written by java.beans.XMLEncoder (see stubs/samples), delegates the default
 * credential to the container that the topology's RTSM URI names, runs the topology there, waits
 * until the RTSM is "Done" and prints each atomic module's status and stdout.
 */
package stubs;

import java.beans.XMLDecoder;
import java.io.FileInputStream;
import java.net.URI;

import nl.ralnotia.vle.htopology.RTSM.GetModuleRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetModuleStatusRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetRtsmStatusRequestElement;
import nl.ralnotia.vle.htopology.RTSM.GetStdOutLogRequestElement;
import nl.ralnotia.vle.htopology.RTSM.RTSMPortType;
import nl.ralnotia.vle.htopology.RTSM.Factory.CreateRTSMTopologyRequestElement;
import nl.ralnotia.vle.htopology.RTSM.Factory.service.RTSMFactoryServiceAddressingLocator;
import nl.ralnotia.vle.htopology.RTSM.service.RTSMServiceAddressingLocator;
import nl.ralnotia.vle.htopology.VLECompositeModule;
import nl.ralnotia.vle.htopology.VLEModule;
import nl.ralnotia.vle.htopology.VLETopology;
import nl.ralnotia.vle.rtsm.service.RTSMResource;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.utils.AddressingUtils;

public class FrontEnd {

    public static void main(String[] args) throws Exception {
        VLETopology topology;
        try (XMLDecoder in = new XMLDecoder(new FileInputStream(args[0]))) {
            topology = (VLETopology) in.readObject();
        } catch (Exception e) {
            System.err.println("usage: stubs.FrontEnd TOPOLOGY.xml   (a VLETopology written by java.beans.XMLEncoder)");
            System.exit(2);
            return;
        }
        URI factory = URI.create(topology.getRtsmURI());
        EndpointReferenceType credential = RTSMResource.getEprByCredential("http://" + factory.getHost() + ":"
                + factory.getPort() + "/wsrf/services/DelegationFactoryService", null);

        CreateRTSMTopologyRequestElement request = new CreateRTSMTopologyRequestElement();
        request.setTopology(topology);
        request.setEndpointReference(credential);
        EndpointReferenceType rtsmEpr = new RTSMFactoryServiceAddressingLocator().getRTSMFactoryPortTypePort(
                AddressingUtils.createEndpointReference(topology.getRtsmURI(), null))
                .createRTSMTopology(request).getEndpointReference();
        RTSMServiceAddressingLocator locator = new RTSMServiceAddressingLocator();
        RTSMPortType rtsm = locator.getRTSMPortTypePort(rtsmEpr);

        long end = System.currentTimeMillis() + 60000;
        String status = rtsm.getRTSMStatus(new GetRtsmStatusRequestElement());
        while (!"Done".equals(status) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
            status = rtsm.getRTSMStatus(new GetRtsmStatusRequestElement());
        }
        System.out.println("RTSM status: " + status);
        for (VLEModule m : topology.getModules()) {
            if (m instanceof VLECompositeModule) {
                continue;
            }
            GetModuleRequestElement gm = new GetModuleRequestElement();
            gm.setInstanceID(m.getInstanceID());
            RTSMPortType module = locator.getRTSMPortTypePort(rtsm.getModule(gm).getEndpointReference());
            // the module's output has all come in once its job has ended
            String moduleStatus = module.getModuleStatus(new GetModuleStatusRequestElement());
            while (!moduleStatus.contains("DONE") && !moduleStatus.contains("FAILED") && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                moduleStatus = module.getModuleStatus(new GetModuleStatusRequestElement());
            }
            System.out.println("== module " + m.getInstanceID() + ", status: " + moduleStatus.replace("\n", " | "));
            System.out.print(module.getStdOut(new GetStdOutLogRequestElement()));
        }
        System.exit("Done".equals(status) ? 0 : 1);
    }
}
