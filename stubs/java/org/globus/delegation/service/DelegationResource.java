/*
 * Stand-in for the GT4 delegation service's DelegationResource, which no registry serves: it
 * keeps a delegated credential in the private field "credential" (read by reflection by its users).
 */
package org.globus.delegation.service;

import java.util.UUID;

import org.globus.gsi.GlobusCredential;
import org.globus.wsrf.Resource;
import org.globus.wsrf.ResourceIdentifier;

public class DelegationResource implements Resource, ResourceIdentifier {

    private final Object id = UUID.randomUUID().toString();
    private GlobusCredential credential;

    public DelegationResource(GlobusCredential credential) {
        this.credential = credential;
    }

    public Object getID() {
        return id;
    }
}
