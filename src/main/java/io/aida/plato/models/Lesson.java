/*
 * Models one lesson parsed from JSON: identity, title, position, closed flag, cover strings and an
 * ordered list of lesson items. Each lesson item reports its kind through flags such as
 * isPresentation, isSurvey or isAssessment. The find methods scan the items in lesson order and
 * return the first match of one kind by id, or null. The list methods gather every item of one
 * kind into a typed collection. The position also serves as the RankedModel rank, and a Companion
 * exposes the log tag.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Lesson extends RankedModel<Lesson> {
    public static final String TAG = "Lesson";
    public static final Companion COMPANION = new Companion();
    /**
     * The same identity value backs both getIdentity and getId.
     */
    private final String identity;
    private final int position;
    private final LessonItemList lessonItems;
    private final boolean isClosed;
    private final String title;
    private final StringList cover;

    /**
     * True only when the cover list holds at least one string.
     */
    public final boolean hasCover() {
        StringList stringList = this.cover;
        return stringList != null && stringList.getItems().size() > 0;
    }

    /**
     * Returns the first presentation in lesson order whose getId2 equals id, or null; an item
     * flagged as a presentation but carrying none throws NullPointerException.
     */
    public final Presentation findQuizById(String id) {
        for (LessonItem lessonItem : this.lessonItems) {
            if (lessonItem.isPresentation()) {
                Presentation presentation = lessonItem.getPresentation();
                Objects.requireNonNull(presentation);
                if (Objects.equals(presentation.getId2(), id)) {
                    return lessonItem.getPresentation();
                }
            }
        }
        return null;
    }

    /**
     * Same scan for surveys, matched on getIdentity, with the same throw for a flagged item that
     * has no survey.
     */
    public final Survey findSurveyById(String id) {
        for (LessonItem lessonItem : this.lessonItems) {
            if (lessonItem.isSurvey()) {
                Survey survey = lessonItem.getSurvey();
                Objects.requireNonNull(survey);
                if (Objects.equals(survey.getIdentity(), id)) {
                    return lessonItem.getSurvey();
                }
            }
        }
        return null;
    }

    /**
     * First filters survey items, then unwraps them, keeping lesson order. A flagged item
     * without a survey throws.
     */
    public final SurveyList getSurveys() {
        List<LessonItem> surveyItems = new ArrayList<>();
        for (LessonItem lessonItem : this.lessonItems) {
            if (lessonItem.isSurvey()) {
                surveyItems.add(lessonItem);
            }
        }
        List<Survey> surveys = new ArrayList<>(surveyItems.size());
        for (LessonItem surveyItem : surveyItems) {
            Survey survey = surveyItem.getSurvey();
            Objects.requireNonNull(survey);
            surveys.add(survey);
        }
        return new SurveyList(surveys);
    }

    /**
     * Same scan for assessments, matched on getIdentity; a lesson with no items, or none that
     * match, gives null.
     */
    public final Assessment findContentById(String id) {
        for (LessonItem lessonItem : this.lessonItems) {
            if (lessonItem.isAssessment()) {
                Assessment assessment = lessonItem.getAssessment();
                Objects.requireNonNull(assessment);
                if (Objects.equals(assessment.getIdentity(), id)) {
                    return lessonItem.getAssessment();
                }
            }
        }
        return null;
    }

    /**
     * Works in two passes like getSurveys: it picks the assessment items, then unwraps each while
     * keeping lesson order; a flagged item with no assessment throws.
     */
    public final ItemCollection getContentItems() {
        List<LessonItem> assessmentItems = new ArrayList<>();
        for (LessonItem lessonItem : this.lessonItems) {
            if (lessonItem.isAssessment()) {
                assessmentItems.add(lessonItem);
            }
        }
        List<Assessment> assessments = new ArrayList<>(assessmentItems.size());
        for (LessonItem assessmentItem : assessmentItems) {
            Assessment assessment = assessmentItem.getAssessment();
            Objects.requireNonNull(assessment);
            assessments.add(assessment);
        }
        return new ItemCollection(assessments);
    }

    public final boolean isClosed() {
        return this.isClosed;
    }

    public final String getIdentity() {
        return this.identity;
    }

    /**
     * Lessons rank by position, which defaults to 0, so lessons sent without one tie at 0.
     */
    @Override
    public int rank() {
        return this.position;
    }

    public final String getId() {
        return this.identity;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * The raw JSON text is passed to the superclass first. id and identity are both required and
     * throw NullPointerException when absent, while title is not checked.
     */
    public Lesson(JSONObject json) {
        super(json.toString());
        String id = JsonParser.INSTANCE.getString(json, "id");
        Objects.requireNonNull(id);
        String identity = JsonParser.INSTANCE.getString(json, "identity");
        Objects.requireNonNull(identity);
        this.identity = identity;
        this.title = JsonParser.INSTANCE.getString(json, "title");
        JsonParser.INSTANCE.getString(json, "description");
        // A missing position becomes 0 and a missing is_closed becomes false.
        this.position = JsonParser.INSTANCE.getInt(json, "position", 0);
        this.lessonItems = new LessonItemList(JsonParser.INSTANCE.getArray(json, "lesson_items"));
        this.isClosed = JsonParser.INSTANCE.getBoolean(json, "is_closed", false);
        this.cover = new StringList(JsonParser.INSTANCE.getArray(json, "cover"));
    }

    public final LessonItemList getLessonItems() {
        return this.lessonItems;
    }

    public final StringList getCover() {
        return this.cover;
    }

    public static final class Companion {
        public final String getTag() {
            return Lesson.TAG;
        }

        private Companion() {
        }
    }
}
