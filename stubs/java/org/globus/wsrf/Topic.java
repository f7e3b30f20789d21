/*
 * Stand-in for GT4 Java WS Core's Topic, which no registry serves: the marker of a notification topic.
 */
package org.globus.wsrf;

public interface Topic {
}
