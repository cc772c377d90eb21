/*
 * Holds MentionRange models parsed in order from a JSON array of mentioned users. The Object-typed
 * contains, indexOf, lastIndexOf and remove overrides reject arguments that are not MentionRange
 * and delegate to typed methods that call the ArrayList versions. size delegates through count.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class MentionList extends ArrayList<MentionRange> {
    @Override
    public final boolean contains(Object mention) {
        // An argument that is not a MentionRange, null included, gives false here and -1 in the
        // index lookups, without scanning the list.
        if (!(mention instanceof MentionRange)) return false;


        return this.containsMention((MentionRange) mention);
    }

    @Override
    public final int indexOf(Object mention) {
        if (!(mention instanceof MentionRange)) return -1;

        return this.indexOfMention((MentionRange) mention);
    }

    @Override
    public final int lastIndexOf(Object mention) {
        if (!(mention instanceof MentionRange)) return -1;

        return this.lastIndexOfMention((MentionRange) mention);
    }

    @Override
    public final boolean remove(Object mention) {
        if (!(mention instanceof MentionRange)) return false;

        return this.removeMention((MentionRange) mention);
    }

    @Override
    public final int size() {
        return this.count();
    }

    public MentionList(JSONArray mentionedUsers) {
        int i = 0;
        int length = mentionedUsers.length();

        // Each entry must be a JSON object. A null from getObjectAt fails checkNotNull and aborts
        // the whole list.
        for(; i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(mentionedUsers, i);
            Intrinsics.checkNotNull(object);

            MentionRange mention = new MentionRange(object);
            this.add(mention);
        }
    }

    public final boolean containsMention(MentionRange mention) {
        return super.contains(mention);
    }

    public final int count() {
        return super.size();
    }

    public final int indexOfMention(MentionRange mention) {
        return super.indexOf(mention);
    }

    public final int lastIndexOfMention(MentionRange mention) {
        return super.lastIndexOf(mention);
    }

    /**
     * Calls ArrayList.remove(Object), which drops only the first equal element. The remove
     * override routes here.
     */
    public final boolean removeMention(MentionRange mention) {
        return super.remove(mention);
    }
}
