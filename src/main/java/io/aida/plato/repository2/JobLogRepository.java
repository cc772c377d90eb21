/*
 * Keeps job log notes in a local feature repository and sends them to the server. saveItem stores
 * a note inside a transaction, replacing the last pending note when it is for the same job and
 * transition, then calls submitAll. submitItem posts one note as a multipart form with an optional
 * signature image and marks it clean only when the reply succeeds.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList;
import io.aida.plato.models.User;
import io.aida.plato.repository.JobLogGateway;
import io.aida.plato.api.cache.FeatureItemRepository;
import io.aida.plato.data.loader.BaseItemFeature;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.StringUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobLogRepository extends BaseItemFeature<Note, NoteList> {
    /**
     * When true, every endpoint carries the service_provider=true query parameter.
     */
    private final boolean serviceProvider;

    /**
     * Static accessor the submit callback uses to reach the local repository.
     */
    public static final FeatureItemRepository cacheOf(JobLogRepository repository) {
        return repository.getRepository();
    }

    @Override
    public String buildEndpoint(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        String path;
        if (this.serviceProvider) {
            path = "/job_logs.json" + "?&service_provider=true";
        } else {
            path = "/job_logs.json";
        }

        // For item "7" without the flag, this gives the level's jobs URL for this feature followed
        // by "/7/job_logs.json".
        return this.getLevel().buildUrl(this.getFeatureId(), "jobs") + '/' + itemId + path;
    }

    @Override
    public void saveItem(Note item, final LoadCallback<String> callback) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The delete and the create run in one transaction; if either throws, the finally block
        // ends it without setTransactionSuccessful having been called.
        this.getRepository().beginTransaction();

        try {
            NoteList pending = (NoteList) this.getRepository().getDirty();
            if (!pending.isEmpty()) {
                // a pending log for the same job and transition is replaced by the new one
                Note pendingLog = CollectionsKt.last(pending);
                // Only the most recent dirty note is compared. Transition ids are matched
                // case-sensitively, since ignoreCase is false, and job ids are matched with
                // null-tolerant equality.
                if (StringsKt.equals(pendingLog.getJobTransition().getId(), item.getJobTransition().getId(), false)
                        && Intrinsics.areEqual(pendingLog.getJob().getId(), item.getJob().getId())) {
                    FeatureItemRepository<Note, NoteList> repository = this.getRepository();
                    Long timestamp = pendingLog.getTimestamp();
                    // Deleting needs the pending note's timestamp; a null one throws here and
                    // aborts the transaction.
                    Intrinsics.checkNotNull(timestamp);
                    repository.delete(pendingLog, timestamp);
                }
            }
            this.getRepository().create(item, false);
            this.getRepository().setTransactionSuccessful();
        } finally {
            this.getRepository().endTransaction();
        }

        // Submission starts only after the transaction has ended, so the new note is already
        // stored when submitAll runs.
        this.submitAll(callback);
    }


    @Override
    public void submitItem(final Note jobLog, final LoadCallback<String> callback) {
        Intrinsics.checkNotNullParameter(jobLog, "jobLog");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // When the server is disabled, nothing is sent and the callback is never called.
        if (this.getServerEnabled()) {
            User user = this.getApiHelper().getCurrentUser();
            com.koushikdutta.ion.builder.MultipartBodyBuilder requestBuilder = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user).head(this.buildEndpoint(jobLog.getKey()));

            try {
                // The note's string form is parsed as JSON, and each field except signature_path
                // becomes a text part. If parsing or reading fails, the trace is printed and the
                // request still goes out with the parts added so far.
                JSONObject jsonObject = new JSONObject(jobLog.toString());
                Iterator<String> keysIterator = jsonObject.keys();

                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    if (!Intrinsics.areEqual(key, "signature_path")) {
                        requestBuilder.setMultipartParameter(key, jsonObject.getString(key));
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // The signature is sent as the customer_signature PNG part only when the path is
            // non-empty and the file exists; otherwise it is left out.
            if (StringUtils.isNotEmpty(jobLog.getSignaturePath())) {
                File signatureFile = new File(jobLog.getSignaturePath());
                if (signatureFile.exists()) {
                    requestBuilder.setMultipartFile("customer_signature", "image/png", signatureFile);
                }
            }

            ((com.koushikdutta.ion.builder.Builders.Any.M) requestBuilder.setMultipartParameter("device_id", CurrentUser.INSTANCE.getDeviceId(this.getContext()))).asString().withResponse().setCallback(new ResultCallback(this.getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkNotNullParameter(message, "message");
                    callback.onFailure(null);
                }

                @Override
                protected void onResult(String result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    // Only a successful reply marks the note clean; on error it is not marked.
                    JobLogRepository.cacheOf(JobLogRepository.this).markClean(jobLog);
                    callback.onSuccess(result);
                }
            });
        }

    }

    public JobLogRepository(Context context, String featureId, Level level, boolean serviceProvider) {
        super(context, featureId, level, new JobLogGateway(context, level, CurrentUser.INSTANCE.getUserId(context, level), featureId), true, false);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
        this.serviceProvider = serviceProvider;
    }
}
