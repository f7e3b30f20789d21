/*
 * Stand-in for the GT4 delegation factory service, which no registry serves: deployed by the
 * ServiceContainer as DelegationFactoryService; it keeps delegated credentials in
 * DelegationResources of its home and gives out the container credential's certificate chain.
 */
package org.globus.delegation.service;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;

import javax.xml.namespace.QName;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.gsi.GlobusCredential;
import org.globus.wsrf.ResourceContext;
import org.globus.wsrf.ResourceKey;
import org.globus.wsrf.container.ServiceHost;
import org.globus.wsrf.impl.SimpleResourceKey;
import org.globus.wsrf.utils.AddressingUtils;

public class DelegationFactoryService {

    private static final QName KEY = new QName("DelegationKey");

    /** Rebuilds the PEM credential, keeps it in a new DelegationResource and returns its reference. */
    public EndpointReferenceType delegate(byte[] pem) throws Exception {
        DelegationResource res = new DelegationResource(new GlobusCredential(new ByteArrayInputStream(pem)));
        ResourceKey key = new SimpleResourceKey(KEY, res.getID());
        ResourceContext.getResourceContext().getResourceHome().add(key, res);
        return AddressingUtils.createEndpointReference(ServiceHost.getBaseURL() + "DelegationFactoryService", key);
    }

    public X509Certificate[] getCertificateChain() throws Exception {
        return GlobusCredential.getDefaultCredential().getCertificateChain();
    }
}
