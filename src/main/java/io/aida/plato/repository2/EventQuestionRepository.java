/*
 * Loads and posts questions for one event. The event id fixes both the cache and the
 * events/<id>/event_questions path. buildQuery drops both cursors, so every load asks for that
 * plain URL. postQuestion trims the title and fails with onFailure(null) for a null user or a
 * blank title; otherwise it posts the title and device id as multipart fields to the same URL and
 * parses the response into a QuestionList.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.cache.EventQuestionCache;
import io.aida.plato.models.QuestionList;
import io.aida.plato.models.User;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;

public final class EventQuestionRepository extends BaseRemoteRepository<QuestionList> {
    private final String eventId;

    public EventQuestionRepository(Context context, String endPoint, String eventId, Level level) {
        super(context, endPoint, level, new EventQuestionCache(context, endPoint, eventId, level));
        this.eventId = eventId;
    }

    @Override
    protected String getResourcePath() {
        return "events/" + this.eventId + "/event_questions";
    }

    @Override
    protected String buildQuery(String beforeCursor, String afterCursor) {
        // Both cursors are ignored, so the query carries no paging parameters; postQuestion relies
        // on this to get its post URL from empty cursors.
        return getLevel().buildFeatureJsonUrl(getEndpoint(), getResourcePath());
    }

    public final void postQuestion(String title, final LoadCallback<QuestionList> callback) {
        User user = getContextProvider().getCurrentUser();

        String trim, emptyCursor = "";
        boolean isEmpty = true;
        // A null title skips this block and leaves isEmpty true, which sends it to onFailure
        // below.
        if (title != null) {
            // trims characters up to ' ' from both ends
            int length = title.length() - 1;
            int i = 0;
            boolean startFound = false;
            // i moves forward past leading chars <= ' ' until the first visible one, then length
            // moves back past trailing ones. For "  hi\n" this ends with i=2 and length=3, giving
            // "hi". An all-blank title pushes i past length, giving "".
            while (i <= length) {
                boolean isBlankChar;
                if (!startFound) {
                    isBlankChar = title.charAt(i) <= ' ';
                } else {
                    isBlankChar = title.charAt(length) <= ' ';
                }
                if (!startFound) {
                    if (!isBlankChar) {
                        startFound = true;
                    } else {
                        i++;
                    }
                } else if (!isBlankChar) {
                    break;
                } else {
                    length--;
                }
            }
            trim = title.subSequence(i, length + 1).toString();
            isEmpty = trim.length() == 0;
        }
        // A request is sent only when there is a user and a non-blank title; isEmpty being false
        // also guarantees title is non-null below.
        if (!(user == null || isEmpty)) {

            com.koushikdutta.ion.builder.MultipartBodyBuilder request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).head(
                    buildQuery(emptyCursor, emptyCursor));
            // Repeats the same trim on title, so the text sent equals trim computed above.
            int length = title.length() - 1;
            int i = 0;
            boolean startFound = false;
            while (i <= length) {
                boolean isBlankChar;
                if (!startFound) {
                    isBlankChar = title.charAt(i) <= ' ';
                } else {
                    isBlankChar = title.charAt(length) <= ' ';
                }
                if (!startFound) {
                    if (!isBlankChar) {
                        startFound = true;
                    } else {
                        i++;
                    }
                } else if (!isBlankChar) {
                    break;
                } else {
                    length--;
                }
            }
            // The cast to the multipart builder type lets device_id be chained as a second
            // multipart field on the same request.
            com.koushikdutta.ion.builder.Builders.Any.M body = (com.koushikdutta.ion.builder.Builders.Any.M) request.setMultipartParameter("title", title.subSequence(i, length + 1).toString());
            body = body.setMultipartParameter("device_id", CurrentUser.INSTANCE.getDeviceId(getContext()));
            ResultCallback resultCallback = new ResultCallback(getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onResponse(String result) {
                    // The response is parsed into a QuestionList by the inherited parseJson; on
                    // error the code and message are dropped.
                    QuestionList parseJson = EventQuestionRepository.this.parseJson(result);
                    callback.onSuccess(parseJson);
                }
            };
            body.asString().withResponse().setCallback(resultCallback);
        } else {
            callback.onFailure(null);
        }
    }
}
