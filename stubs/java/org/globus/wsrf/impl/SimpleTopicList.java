/*
 * Stand-in for GT4 Java WS Core's SimpleTopicList, which no registry serves: the list of topics of a resource.
 */
package org.globus.wsrf.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.globus.wsrf.TopicList;
import org.globus.wsrf.TopicListAccessor;
import org.globus.wsrf.Topic;

public class SimpleTopicList implements TopicList {

    private final TopicListAccessor owner;
    private final List<Topic> topics = new CopyOnWriteArrayList<Topic>();

    public SimpleTopicList(TopicListAccessor owner) {
        this.owner = owner;
    }

    public void addTopic(Topic topic) {
        topics.add(topic);
    }
}
