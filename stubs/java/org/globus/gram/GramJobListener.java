/*
 * Stand-in for jglobus's GRAM client org.globus.gram.GramJobListener, which needs a GSI gatekeeper
 * that no registry serves: receives the status changes of a GramJob.
 */
package org.globus.gram;

public interface GramJobListener {

    void statusChanged(GramJob job);
}
