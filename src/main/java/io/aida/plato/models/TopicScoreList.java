/*
 * Plain ArrayList of TopicScore with no JSON constructor. The Object-typed contains, indexOf,
 * lastIndexOf and remove overrides accept only TopicScore arguments and answer false or -1 for
 * anything else, including null. They forward to typed helpers that call ArrayList directly.
 */
package io.aida.plato.models;

import java.util.ArrayList;

public final class TopicScoreList extends ArrayList<TopicScore> {
    public boolean containsTopicScore(TopicScore topicScore) {
        // Calls super.contains so it does not call back into the contains override.
        return super.contains(topicScore);
    }

    public int count() {
        // super.size() is needed here because size() delegates to count().
        return super.size();
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof TopicScore) {
            return containsTopicScore((TopicScore) obj);
        }
        return false;
    }

    public int indexOfTopicScore(TopicScore topicScore) {
        return super.indexOf(topicScore);
    }

    public int lastIndexOfTopicScore(TopicScore topicScore) {
        return super.lastIndexOf(topicScore);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof TopicScore) {
            return indexOfTopicScore((TopicScore) obj);
        }
        return -1;
    }

    public boolean removeTopicScore(TopicScore topicScore) {
        return super.remove(topicScore);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof TopicScore) {
            return lastIndexOfTopicScore((TopicScore) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof TopicScore) {
            return removeTopicScore((TopicScore) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

}
