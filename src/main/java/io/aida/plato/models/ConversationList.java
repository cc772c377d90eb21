package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

/**
 * Conversation list whose Object overloads send other types straight to false or -1.
 */
public final class ConversationList extends ArrayList<Conversation> {
    public ConversationList() {
    }

    public boolean contains(Conversation element) {
        return super.contains(element);
    }

    /**
     * Returns a new list in the same order. This list is unchanged.
     */
    public final ConversationList filterByText(String filter) {

        ConversationList filteredItemList = new ConversationList();
        for (Conversation item :
                this) {

            if (item.matchesFilter(filter)) {
                filteredItemList.add(item);
            }

        }
        return filteredItemList;
    }

    @Override
    public final boolean contains(Object element) {
        if (element instanceof Conversation) {
            return contains((Conversation) element);
        }
        return false;
    }

    /**
     * Returns the first match, or null when none matches. A null itemId matches a conversation
     * whose id is null.
     */
    public final Conversation findById(String itemId) {
        for (Conversation conversation :this) {
            if (Objects.equals(conversation.getId(),itemId)) {
                return conversation;
            }
        }
        return null;
    }

    public int count() {
        return super.size();
    }

    @Override
    public final int indexOf(Object element) {
        if (element instanceof Conversation) {
            return indexOf((Conversation) element);
        }
        return -1;
    }

    public int indexOf(Conversation element) {
        return super.indexOf(element);
    }

    public int lastIndexOf(Conversation element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (element instanceof Conversation) {
            return lastIndexOf((Conversation) element);
        }
        return -1;
    }

    /**
     * Shallow copy: a new list holding the same elements.
     */
    public final ConversationList copy() {
        return new ConversationList(this);
    }

    public boolean remove(Conversation element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        if (element instanceof Conversation) {
            return remove((Conversation) element);
        }
        return false;
    }

    /**
     * count must keep calling super.size(), or size and count recurse into each other.
     */
    @Override
    public final int size() {
        return count();
    }

    public ConversationList(Collection<Conversation> collection) {
        super(collection);
    }

    /**
     * Every entry must be an object, or NullPointerException is thrown. A conversation is kept
     * only if it has more than one user or has an exhibitor. For example, one user and no
     * exhibitor means it is dropped.
     */
    public ConversationList(JSONArray post) {
        for (int i = 0; i < post.length(); i++) {
            Conversation conversation = new Conversation(Objects.requireNonNull(JsonParser.getObjectAt(post, i)));
            if ((conversation.getUsers().size() > 1)
                    || (conversation.getExhibitor() != null)) {
                add(conversation);
            }

        }
    }
}
