/*
 * Models a poll read from JSON and presents it as a schedule item. The constructor parses fields
 * and options, then counts votes once through countVotes, which folds the options with VoteTally
 * into totalVotes; getVotePercentage and isLeadingOption both read that total. Polls order and
 * compare equal by time alone, and a filter matches only the exact type name.
 */
package io.aida.plato.models;

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Poll extends JsonModel implements ScheduleItem, StringMatcher {
    private final boolean closed;
    private final String featureSelectionId;
    private final String identity;
    private final String notificationAuthor;
    private final String pollId;
    private PollOptionList pollOptions;
    private final String question;
    private final String questionImageUrl;
    private final Date time;
    /**
     * Set only by countVotes at the end of the constructor; nothing shown here recounts it
     * afterwards.
     */
    private int totalVotes;
    /**
     * Decides which showsResults method is true; a value other than "always" or "after_voting"
     * makes both false.
     */
    private final String viewResults;
    public static final Companion Companion = new Companion();
    public static final String TYPE = "Poll";

    private final boolean hasVotes() {
        return this.totalVotes > 0;
    }

    public Poll(JSONObject json) {
        super(json.toString());

        Intrinsics.checkNotNullParameter(json, "jsonObject");
        String pollId = JsonParser.INSTANCE.getString(json, "id");
        Intrinsics.checkNotNull(pollId);
        this.pollId = pollId;
        this.time = JsonParser.INSTANCE.getDate(json, "time");
        this.notificationAuthor = JsonParser.INSTANCE.getStringOrDefault(json, "notification_author", "");
        this.pollOptions = new PollOptionList(JsonParser.INSTANCE.getArray(json, "poll_options"));

        String question = JsonParser.INSTANCE.getString(json, "question");
        Intrinsics.checkNotNull(question);
        this.question = question;
        this.questionImageUrl = JsonParser.INSTANCE.getString(json, "question_image_url");
        String identity = JsonParser.INSTANCE.getString(json, "identity");
        Intrinsics.checkNotNull(identity);
        this.identity = identity;
        this.featureSelectionId = JsonParser.INSTANCE.getStringOrDefault(json, "feature_selection_id", "");
        this.closed = JsonParser.INSTANCE.getBoolean(json, "is_closed", false);

        JSONObject object = JsonParser.INSTANCE.getObject(json, "user");
        if (object != null) {
            new User(object);
        }

        // Defaults to "after_voting" when the key is absent.
        this.viewResults = JsonParser.INSTANCE.getStringOrDefault(json, "view_results", "after_voting");
        // Must run after pollOptions is assigned, since it reduces over that list.
        countVotes();
    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final double getVotePercentage(String pollOptionId) {
        Intrinsics.checkNotNullParameter(pollOptionId, "pollOptionId");
        // Guards the division: with zero total votes the result is 0 rather than NaN. Example: an
        // option with 3 of 12 votes gives 3 / 12 × 100 = 25.0.
        if (hasVotes()) {
            // The id must name an option in this poll; if findById returns null, checkNotNull
            // throws.
            PollOption option = this.pollOptions.findById(pollOptionId);

            Intrinsics.checkNotNull(option);
            return ((double) option.getVotes() / totalVotes) * 100;
        }
        return 0;
    }

    public final PollOptionList getPollOptions() {
        return this.pollOptions;
    }

    public final String getQuestion() {
        return this.question;
    }

    public final String getQuestionImageUrl() {
        return this.questionImageUrl;
    }

    /**
     * An option leads when no option has more votes, so ties all lead: with votes 5, 5 and 2 both
     * 5s return true. With no votes at all, nothing leads.
     */
    public final boolean isLeadingOption(PollOption pollOption) {
        Intrinsics.checkNotNullParameter(pollOption, "option");
        if (!hasVotes()) {
            return false;
        }
        Iterator<PollOption> it = this.pollOptions.iterator();
        while (it.hasNext()) {
            if (it.next().getVotes() > pollOption.getVotes()) {
                return false;
            }
        }
        return true;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final boolean showsResultsAlways() {
        return Intrinsics.areEqual(this.viewResults, "always");
    }

    public final boolean showsResultsAfterVoting() {
        return Intrinsics.areEqual(this.viewResults, "after_voting");
    }

    private final void countVotes() {
        VoteTally tally = new VoteTally();
        // Starts at 0 and adds each option's votes; options with 2, 3 and 0 votes give 5.
        Object sum = CollectionFilter.reduce(this.pollOptions, tally, 0);
        Intrinsics.checkNotNullExpressionValue(sum, "Functional.reduce(pollOp…          }\n        }, 0)");
        this.totalVotes = ((Number) sum).intValue();
    }

    public final String getIdentity() {
        return this.identity;
    }



    @Override
    public String getTitle2() {
        return this.notificationAuthor;
    }



    /**
     * Any ScheduleItem with the same update time counts as equal, whatever its type or id,
     * matching compareTo.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ScheduleItem) && compareTo((ScheduleItem) obj) == 0;
    }

    @Override
    public String getId() {
        return this.pollId;
    }

    @Override
    public String getImageUrl() {
        return this.questionImageUrl;
    }

    /**
     * Reports the poll time as the creation time too.
     */
    @Override
    public Date getCreatedAt2() {
        return getUpdatedAt();
    }




    @Override
    public String getAuthorName() {
        return this.question;
    }


    @Override
    public Date getUpdatedAt() {
        return this.time;
    }


    // Newer polls sort first.
    @Override
    public int compareTo(ScheduleItem scheduleItem) {
        Intrinsics.checkNotNullParameter(scheduleItem, "other");
        // Equal times give 0; an earlier poll gives 1 so it sorts after. Example: this at 10:00
        // and the other at 11:00 returns 1. If exactly one of the two times is null, before
        // throws.
        return Intrinsics.areEqual(getUpdatedAt(), scheduleItem.getUpdatedAt()) ? 0 : getUpdatedAt().before(scheduleItem.getUpdatedAt()) ? 1 : -1;
    }

    @Override
    public boolean matches(String filter) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        // Exact, case-sensitive match against TYPE.
        return Intrinsics.areEqual(filter, TYPE);
    }

    @Override
    public String getSubtitle() {
        return TYPE;
    }

    @Override
    public Integer getCommentCount() {
        return Integer.valueOf(R.drawable.polls);
    }

    @Override
    public String getBody() {
        return null;
    }

    /**
     * Every accessor here returns TYPE; the single instance is shared as both Companion and
     * COMPANION.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getTypeName() {
            return Poll.TYPE;
        }

        public final String getType() {
            return Poll.TYPE;
        }

        public final String getEventType() {
            return Poll.TYPE;
        }

        public static String itemType() {
            return Poll.TYPE;
        }

        public final String getItemType() {
            return Poll.TYPE;
        }
    }

    // The names the screens and event handlers read this type name under.
    public static final Companion COMPANION = Companion;

    /**
     * Static aliases of TYPE alongside the Companion ones.
     */
    public static String typeName() {
        return TYPE;
    }

    public static String itemType() {
        return TYPE;
    }

    public static String modelType() {
        return TYPE;
    }

    public final String getFeatureId() {
        return this.featureSelectionId;
    }

    public final String getItemId() {
        return this.getId();
    }

    /**
     * Both delegate to getVotePercentage, so the same missing-id and zero-vote rules apply.
     */
    public final double percentageOf(String optionId) {
        return getVotePercentage(optionId);
    }

    public final double getOptionPercentage(String optionId) {
        return getVotePercentage(optionId);
    }
}
