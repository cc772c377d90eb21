package io.aida.plato.models;

import java.util.Collections;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lessons parsed from JSON and sorted by their natural order at construction.
 */
public final class LessonList extends ComparableArrayList<Lesson> {

    public LessonList() {
    }

    @Override
    public ComparableArrayList<Lesson> copyEmpty() {
        LessonList copy = new LessonList();
        copy.addAll(this);
        return copy;
    }

    /**
     * Returns the first lesson whose id equals itemId, or null.
     */
    public final Lesson findById(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        for (Lesson next : this) {
            if (Intrinsics.areEqual(next.getId(), itemId)) {
                return next;
            }
        }
        return null;
    }

    /**
     * Asks each lesson in list order and returns the first assessment found, or null when no
     * lesson has one with this id.
     */
    public final Assessment findUnitById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        for (Lesson lesson : this) {
            Assessment assessment = lesson.findContentById(id);
            if (assessment != null) {
                return assessment;
            }
        }
        return null;
    }

    public final Presentation findSegmentById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        for (Lesson lesson : this) {
            Presentation presentation = lesson.findQuizById(id);
            if (presentation != null) {
                return presentation;
            }
        }
        return null;
    }

    public final Survey findTaskById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        for (Lesson lesson : this) {
            Survey survey = lesson.findSurveyById(id);
            if (survey != null) {
                return survey;
            }
        }
        return null;
    }

    public LessonList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new Lesson(object));
        }
        // Sorted once after parsing; later adds are not re-sorted.
        Collections.sort(this);
    }
}
