/*
 * Stand-in for GT4 Java WS Core's ResourceKey, which no registry serves: the key that names a resource in its home; sent inside endpoint references.
 */
package org.globus.wsrf;

import java.io.Serializable;

import javax.xml.namespace.QName;

public interface ResourceKey extends Serializable {
    QName getName();

    Object getValue();
}
