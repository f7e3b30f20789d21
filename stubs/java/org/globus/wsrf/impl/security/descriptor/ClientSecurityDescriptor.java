/*
 * Stand-in for GT4 Java WS Core's ClientSecurityDescriptor, which no registry serves: a plain holder of the client's security settings (not enforced here).
 */
package org.globus.wsrf.impl.security.descriptor;

import org.globus.wsrf.impl.security.authorization.HostAuthorization;
import org.ietf.jgss.GSSCredential;

public class ClientSecurityDescriptor {

    private GSSCredential credential;
    private HostAuthorization authz;
    private Integer secureMsg;
    private Integer transport;

    public void setGSSCredential(GSSCredential credential) {
        this.credential = credential;
    }

    public void setAuthz(HostAuthorization authz) {
        this.authz = authz;
    }

    public void setGSISecureMsg(Integer secureMsg) {
        this.secureMsg = secureMsg;
    }

    public void setGSITransport(Integer transport) {
        this.transport = transport;
    }
}
