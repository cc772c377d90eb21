/*
 * Extends the polls list repository with three authenticated write calls. createPoll sends a
 * multipart form to polls/crublish, setPublishedState fetches the poll list filtered by an
 * is_published query, and publish sends to polls/{id}/publish. Each first checks for a current
 * user and reports onFailure(null) without any request when there is none. Requests go through
 * ApiRequestBuilder and replies arrive through a ResultCallback, whose status code and message are
 * dropped, so callers see only null on failure.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.RequestBuilder;

import io.aida.plato.Level;
import io.aida.plato.models.PollList;
import io.aida.plato.models.User;
import io.aida.plato.repository.PollRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class PollFeature extends BaseRemoteRepository<PollList> {
    public PollFeature(Context context, String feature_id, Level level) {
        super(context, feature_id, level, new PollRepository(context, feature_id, level));
    }

    public final void createPoll(String question, List<String> options, File imageFile, boolean sendNotifications, String viewResults, final LoadCallback<Boolean> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {

            ApiRequestBuilder apiRequest = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser);
            // The URL is the feature JSON URL for the path polls/crublish, with the resource path
            // filling the %s.
            MultipartBodyBuilder request = apiRequest.head(getLevel().buildFeatureJsonUrl(getEndpoint(), (String.format("%s/crublish", Arrays.copyOf(new Object[]{getResourcePath()}, 1)))));


            JsonBuilder questionJson = new JsonBuilder();
            // The question is wrapped as {"default_ln": question} and sent as a JSON string in the
            // localised_question part.
            questionJson.put("default_ln",question);
            JSONObject questionLocalised = questionJson.build();

            // The remaining parts are plain strings: sendNotifications true becomes "true", and
            // viewResults is passed unchanged.
            Builders.Any.M builder = ((Builders.Any.M) request.setMultipartParameter("localised_question",questionLocalised.toString())).setMultipartParameter("should_send_notification", String.valueOf(sendNotifications)).setMultipartParameter("view_results", viewResults).setMultipartParameter("access_level", "0");

            // The image part is added only when a file is given; a null file sends the poll
            // without one.
            if(imageFile != null) {
                builder.setMultipartFile("question_image", imageFile);
            }

            // Each option becomes its own poll_options[] part in list order; for ["Yes","No"] two
            // parts are sent, {"localised_option":{"default_ln":"Yes"}} and then the same for No.
            // An empty list sends no option parts.
            for (String option : options) {
                JsonBuilder optionJson = new JsonBuilder();
                optionJson.put("default_ln", option);
                JSONObject optionLn = optionJson.build();
                JsonBuilder optionWrapper = new JsonBuilder();
                optionWrapper.putObject("localised_option", optionLn);
                builder.setMultipartParameter("poll_options[]", optionWrapper.build().toString());
            }

            // The response body is ignored; any success maps to Boolean.TRUE.
            builder.asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    callback.onSuccess(Boolean.TRUE);
                }
            });
        }

    }

    public final void setPublishedState(Boolean isPublished, final LoadCallback<PollList> callback) {
        User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {
            // Unlike the other calls, this one uses get on the bare polls URL, with is_published
            // appended as a query such as is_published=false.
            RequestBuilder request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser).get(getLevel().buildFeatureJsonUrl(this.getEndpoint(), this.getResourcePath()));

            ((Builders.Any.B)request.addQuery("is_published", String.valueOf(isPublished.booleanValue()))).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    // The reply is parsed as a JSON array and wrapped in a new PollList that is
                    // handed to the caller.
                    PollList entity = new PollList(JsonParser.INSTANCE.parseArray(result));
                    callback.onSuccess(entity);
                }
            });
        }

    }

    public final void publish(String id, final LoadCallback<Boolean> callback) {
        final User currentUser = getContextProvider().getCurrentUser();
        if (currentUser == null) {
            callback.onFailure(null);
        } else {

            ApiRequestBuilder apiRequest = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), currentUser);
            // For id 9 the path is polls/9/publish; the id is also repeated as a multipart id
            // parameter below.
            String resourcePath = String.format("%s/%s/publish", Arrays.copyOf(new Object[]{getResourcePath(),id}, 2));
            MultipartBodyBuilder request = apiRequest.head(getLevel().buildFeatureJsonUrl(getEndpoint(), resourcePath));

            Builders.Any.M builder = ((Builders.Any.M)request.setMultipartParameter("id",id));
            builder.asString().withResponse().setCallback(new ResultCallback(getLevel()) {
                @Override
                protected void onFailure(int statusCode, String message) {
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    callback.onSuccess(Boolean.TRUE);
                }
            });
        }

    }

    @Override
    protected String getResourcePath(){
        return "polls";
    }
}
