/*
 * Stand-in for GT4 Java WS Core's TopicListAccessor, which no registry serves: a resource that has a topic list.
 */
package org.globus.wsrf;

public interface TopicListAccessor {
    TopicList getTopicList();
}
