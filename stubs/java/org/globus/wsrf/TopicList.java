/*
 * Stand-in for GT4 Java WS Core's TopicList, which no registry serves: the notification topics of a resource.
 */
package org.globus.wsrf;

public interface TopicList {
    void addTopic(Topic topic);
}
