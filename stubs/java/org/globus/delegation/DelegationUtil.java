/*
 * Stand-in for the client of the GT4 delegation service (DelegationUtil), which no registry
 * serves: the credential is sent as PEM to the DelegationFactoryService of a ServiceContainer,
 * which keeps it as it is in a DelegationResource (no new proxy is signed here).
 */
package org.globus.delegation;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.delegation.service.DelegationResource;
import org.globus.gsi.GlobusCredential;
import org.globus.wsrf.Resource;
import org.globus.wsrf.container.ServiceClient;
import org.globus.wsrf.container.ServiceContainer;
import org.globus.wsrf.impl.ResourceHomeImpl;
import org.globus.wsrf.impl.security.descriptor.ClientSecurityDescriptor;
import org.globus.wsrf.utils.AddressingUtils;

public class DelegationUtil {

    /** Stores cred in a new DelegationResource of the delegation factory service at url; returns its reference. */
    public static EndpointReferenceType delegate(String url, GlobusCredential cred, X509Certificate certToSign,
            int lifetime, boolean fullDelegation, ClientSecurityDescriptor desc) throws Exception {
        ByteArrayOutputStream pem = new ByteArrayOutputStream();
        cred.save(pem);
        EndpointReferenceType factory = AddressingUtils.createEndpointReference(url, null);
        return (EndpointReferenceType) ServiceClient.call(factory, "delegate", pem.toByteArray());
    }

    /** The DelegationResource that epr names, in the container that runs in this JVM. */
    public static DelegationResource getDelegationResource(EndpointReferenceType epr) throws Exception {
        ResourceHomeImpl home = ServiceContainer.getResourceHome("DelegationFactoryService");
        Resource res = home == null ? null : home.find(epr.getResourceKey());
        if (res == null) throw new Exception("No delegation resource in this container for " + epr.getAddress());
        return (DelegationResource) res;
    }

    /** The certificate chain of the container credential of the delegation factory service at epr. */
    public static X509Certificate[] getCertificateChainRP(EndpointReferenceType epr, ClientSecurityDescriptor desc)
            throws Exception {
        return (X509Certificate[]) ServiceClient.call(epr, "getCertificateChain");
    }
}
