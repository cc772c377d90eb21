/*
 * Holds Questions and applies a visibility rule: a hidden question stays only for the user whose
 * id equals its owner's. The JSON constructor parses the array and then sorts by Question's
 * natural order. addOrReplaceQuestion merges one incoming question, and filterVisibleFor makes a
 * visible copy. The Object-typed overrides forward to ArrayList and give false or -1 for arguments
 * that are not Questions.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class QuestionList extends ArrayList<Question> {
    public QuestionList() {
    }

    public final boolean addOrReplaceQuestion(Question question, User user) {
        Intrinsics.checkNotNullParameter(question, "question");
        // Finds the index of the first question with the same getId2, or -1 when none matches.
        Iterator<Question> iterator = iterator();
        boolean added = false;
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(iterator.next().getId2(), question.getId2())) {
                break;
            }
            index++;
        }
        if (index != -1) {
            // With a null user, the owner's id is compared to null.
            if (question.isHidden() && !Intrinsics.areEqual(question.getUser().getId(), user != null ? user.getId() : null)) {
                // index is an int, so this is ArrayList's positional remove, not the Object
                // override.
                remove(index);
            } else {
                set(index, question);
            }
        } else if (!question.isHidden()) {
            // New visible questions go to the front without re-sorting, and hidden new ones are
            // dropped. Example: an unknown visible question returns true, while a known one that
            // is replaced or removed returns false.
            add(0, question);
            added = true;
        }
        return added;
    }

    public boolean containsQuestion(Question question) {
        return super.contains(question);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Question) {
            return containsQuestion((Question) obj);
        }
        return false;
    }

    public int count() {
        // Uses super.size() because size() calls count().
        return super.size();
    }

    public final QuestionList filterVisibleFor(User user) {
        Collection<Question> visible = new ArrayList<>();
        Iterator<Question> iterator = iterator();
        while (iterator.hasNext()) {
            Question question = iterator.next();
            if (!(question.isHidden() && !Intrinsics.areEqual(question.getUser().getId(), user != null ? user.getId() : null))) {
                visible.add(question);
            }
        }
        // Keeps the original order and returns a new list, leaving this list unchanged.
        return new QuestionList(visible);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Question) {
            return indexOfQuestion((Question) obj);
        }
        return -1;
    }

    public int indexOfQuestion(Question question) {
        return super.indexOf(question);
    }

    public int lastIndexOfQuestion(Question question) {
        return super.lastIndexOf(question);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Question) {
            return lastIndexOfQuestion((Question) obj);
        }
        return -1;
    }

    public boolean removeQuestion(Question question) {
        return super.remove(question);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Question) {
            return removeQuestion((Question) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    public QuestionList(Collection<Question> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    public QuestionList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Question(object));
        }
        // Only this constructor sorts; the Collection constructor keeps the given order.
        Collections.sort(this);
    }

}
