/*
 * Keeps the user's conversations in step between the server API and a per-user local store, and
 * sends participant, title, mute and message changes to the server. Each network method gets the
 * signed-in user from UserApi, builds an authenticated request with ApiRequestBuilder, and reports
 * back through a LoadCallback from a ResultCallback subclass. Network errors are always passed on
 * as onFailure(null). Changes to membership or title run syncConversations before they report
 * success, so the local store already holds the server's list when the caller hears back. Local
 * reads open a fresh local ConversationRepository keyed by the current user id on each call.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.CurrentUser;
import io.aida.plato.Level;
import io.aida.plato.models.ConnectMessage;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.ConversationList;
import io.aida.plato.models.MessageList;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.repository.ConversationUserRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * Two classes share the name ConversationRepository. This one talks to the network. The local
 * store is always written with its fully qualified name,
 * io.aida.plato.repository.ConversationRepository, so the two names never clash.
 */
public final class ConversationRepository {
    /**
     * Builds every request URL and is handed to each ResultCallback. It is also passed with the
     * context to find the current user id for the local store.
     */
    private final Level endpoints;
    private final Context context;
    /**
     * Gives the signed-in user that authenticates each request. Most methods stop early and fail
     * when it returns null.
     */
    private final UserApi accountManager;
    /**
     * Participant cache built once per instance. fetchParticipants writes to it and
     * fetchLocalParticipants reads from it, both on a background job.
     */
    private final ConversationUserRepository participantStore;

    public ConversationRepository(Context context, Level level) {
        super();
        this.context = context;
        this.endpoints = level;
        // Built from the same context and Level as this repository, so user lookups and URLs use
        // the same level.
        this.accountManager = new UserApi(this.context, endpoints);
        this.participantStore = new ConversationUserRepository(context, "", endpoints);
    }

    /**
     * Adds users to an existing conversation. On success the result reaches the caller only after
     * a full syncConversations has finished.
     */
    public final void addParticipants(String conversationId, UserList participants, final LoadCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(participants, "participants");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        // Joins the participant ids with commas and no length limit (-1), so the "..." truncation
        // marker is never used. For example, users with ids "a" and "b" give "a,b".
        String mParticipantIds = CollectionsKt.joinToString(participants, ",", "", "", -1, "...",
                UserIdMapper.instance);
        String apiUrl = this.endpoints.buildUrl("", "conversations/" + conversationId + "/conversation_users");
        com.koushikdutta.ion.builder.Builders.Any.M mRequestBuilder = ApiRequestBuilder.create(context.getApplicationContext(),
                endpoints, user).head(apiUrl).setMultipartParameter("user_ids", mParticipantIds);
        // Every server error leads to onFailure(null), whatever the errorCode or message.
        mRequestBuilder.asString().withResponse().setCallback(new ResultCallback(endpoints) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(final String result) {
                Intrinsics.checkNotNullParameter(result, "result");
                // The server reply is parsed only after the sync succeeds. The synced list in data
                // is not used; the caller gets the conversation parsed from the add request's
                // reply. If the sync fails, the whole call is reported as a failure even though
                // the server already accepted the change.
                ConversationRepository.this.syncConversations(new LoadCallback<ConversationList>() {
                    @Override
                    public void onSuccess(ConversationList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        final Conversation mConversation = new Conversation(JsonParser.INSTANCE.parseObject(result));
                        callback.onSuccess(mConversation);
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        callback.onFailure(null);
                    }
                });
            }
        });
    }

    /**
     * Creates a group conversation with a title and initial members, then resyncs the local store
     * before it returns the created conversation.
     */
    public final void createConversation(String title, UserList participants, final LoadCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(participants, "participants");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        String conversationUrl = this.endpoints.buildJsonUrl("conversations");
        // Sends is_group always as "true". user_ids uses the same comma join as addParticipants.
        com.koushikdutta.ion.builder.Builders.Any.M mRequestBuilder = ApiRequestBuilder.create(context.getApplicationContext(), endpoints, user).head(conversationUrl).setMultipartParameter("is_group", "true").setMultipartParameter("title", title).setMultipartParameter("user_ids", CollectionsKt.joinToString(participants, ",", "", "", -1, "...", UserIdMapper.instance));
        mRequestBuilder.asString().withResponse().setCallback(new ResultCallback(endpoints) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(final String result) {
                Intrinsics.checkNotNullParameter(result, "result");

                ConversationRepository.this.syncConversations(new LoadCallback<ConversationList>() {
                    @Override
                    public void onSuccess(ConversationList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // The conversation handed back is parsed from the create reply, not taken
                        // from the synced list.
                        final Conversation mConversation = new Conversation(JsonParser.INSTANCE.parseObject(result));
                        callback.onSuccess(mConversation);
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        callback.onFailure(null);
                    }
                });
            }
        });
    }

    /**
     * Reads one conversation from local storage on the calling thread, with no network call.
     * Returns whatever findByItemId returns for an unknown id.
     */
    public final Conversation getLocalConversation(String conversationId) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Context context = this.context;
        Level level = this.endpoints;

        // Intrinsics.checkNotNull throws if no user id is stored, so this method and the other
        // local reads need a signed-in user.
        String profileId = CurrentUser.INSTANCE.getUserId(context, level);
        Intrinsics.checkNotNull(profileId);
        io.aida.plato.repository.ConversationRepository mConversationRepository = new io.aida.plato.repository.ConversationRepository(context, level, profileId);
        return mConversationRepository.findByItemId(conversationId);

    }

    /**
     * Returns every locally stored conversation for the current user on the calling thread.
     * loadLocalConversations calls it from a background job.
     */
    public final ConversationList getLocalConversations() {
        Context context = this.context;
        Level level = this.endpoints;

        String profileId = CurrentUser.INSTANCE.getUserId(context, level);
        Intrinsics.checkNotNull(profileId);
        return (new io.aida.plato.repository.ConversationRepository(context, level, profileId)).findAll();
    }

    /**
     * Loads local conversations off the calling thread. The AsyncJob runs getLocalConversations in
     * doInBackground and hands the list to the callback in doWhenFinished.
     */
    public void loadLocalConversations(final FragmentCallback<ConversationList> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<ConversationList> mLoadTask = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        mLoadTask.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<ConversationList>() {
            @Override
            public final ConversationList doAsync() {
                return getLocalConversations();
            }
        });

        mLoadTask.doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ConversationList>() {
            @Override
            public void onResult(ConversationList actionResult) {
                Intrinsics.checkNotNullParameter(actionResult, "actionResult");

                // Always passes true as the first argument to deliverResult, because this path has
                // no failure branch.
                callback.deliverResult(true, actionResult);
            }
        });

        // Nothing runs until create().start() is called, after both steps have been registered.
        mLoadTask.create().start();
    }

    /**
     * Replaces the local conversation set with the server's list. Every remote conversation is
     * saved, every local one whose id is missing from the reply is deleted, and the server list is
     * then passed to the callback.
     */
    public final void syncConversations(final LoadCallback<ConversationList> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user != null) {
            Context context = this.context;
            Level level = this.endpoints;
            String profileId = CurrentUser.INSTANCE.getUserId(context, level);
            Intrinsics.checkNotNull(profileId);
            // Opened before the request is sent and captured by the callback, so the save and
            // delete steps write to the store of the user who was current when the sync began.
            final io.aida.plato.repository.ConversationRepository localRepository = new io.aida.plato.repository.ConversationRepository(context, level, profileId);
            String apiUrl = this.endpoints.buildJsonUrl("conversations");
            com.koushikdutta.async.future.Future<com.koushikdutta.ion.Response<String>> mHttpTask = ApiRequestBuilder.create(this.context.getApplicationContext(),
                    endpoints, user).head(apiUrl).asString().withResponse();

            // Once the callback is set, the empty-list failure below is skipped.
            mHttpTask.setCallback(new ResultCallback(this.endpoints) {
                @Override
                protected void onError(int errorCode, String message) {
                    Intrinsics.checkNotNullParameter(message, "message");
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    // Parses the whole reply as a JSON array. Each element becomes one
                    // Conversation.
                    ConversationList mConversations = new ConversationList(JsonParser.INSTANCE.parseArray(result));
                    // Snapshot taken before any save. Conversations that are new on the server are
                    // therefore not yet local and cannot end up in the obsolete list.
                    Iterable localConversations = localRepository.findAll();
                    // local conversations missing from the server response are deleted afterwards
                    final List obsoleteConversations = new ArrayList();
                    Iterator it = localConversations.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object localElement = it.next();
                        Conversation mLocalConversation = (Conversation) localElement;
                        Conversation match = null;
                        // Linear search of the remote list by id for each local entry, so the cost
                        // grows with local count times remote count. Ids are compared with
                        // Intrinsics.areEqual, which handles null ids without throwing.
                        Iterator remoteIterator = mConversations.iterator();
                        while (true) {
                            if (remoteIterator.hasNext()) {
                                Object element = remoteIterator.next();
                                Conversation mConversation = (Conversation) element;
                                if (Intrinsics.areEqual(mConversation.getId(), mLocalConversation.getId())) {
                                    match = mConversation;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        // Example: local ids {1,2,3} and remote ids {2,3,4} leave only
                        // conversation 1 here. Conversations 2, 3 and 4 are then saved and 1 is
                        // deleted.
                        if (match == null) {
                            obsoleteConversations.add(localElement);
                        }
                    }
                    // Saves every remote conversation, including ones already stored locally, so
                    // the server's fields replace the local copies.
                    Iterator conversationIterator = mConversations.iterator();
                    while (conversationIterator.hasNext()) {
                        Conversation conversation = (Conversation) conversationIterator.next();
                        localRepository.save(conversation);
                    }

                    // Deletes run after the saves, so a conversation removed on the server stays
                    // stored until its new list has been written.
                    Iterator obsoleteIterator = obsoleteConversations.iterator();
                    while (obsoleteIterator.hasNext()) {
                        Conversation mObsoleteEntity = (Conversation) obsoleteIterator.next();

                        localRepository.delete(mObsoleteEntity);
                    }

                    // The caller gets the parsed server list, not a fresh read of the local store.
                    callback.onSuccess(mConversations);
                }
            });
            return;
        }
        // Without a signed-in user this path sends an empty list to onFailure, where network
        // errors send null.
        callback.onFailure(CollectionsKt.emptyList());
    }

    /**
     * Fetches the users available for conversations and caches them. Unlike the other network
     * methods it does not check for a null user before building the request.
     */
    public final void fetchParticipants(final LoadCallback<UserList> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();

        // Passes null as the first buildUrl argument, where addParticipants and removeParticipant
        // pass "".
        String apiUrl = this.endpoints.buildUrl(null, "conversations/users");

        com.koushikdutta.ion.builder.Builders.Any.B mRequest = ApiRequestBuilder.create(context
                .getApplicationContext(), endpoints, user).head(apiUrl);
        mRequest.asString().withResponse().setCallback(new ResultCallback(endpoints) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(final String result) {
                Intrinsics.checkNotNullParameter(result, "result");

                // Parsing and saving run in a background job after the HTTP reply arrives, and the
                // caller is notified only when that job finishes.
                com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<UserList> mLoadTask = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
                mLoadTask.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<UserList>() {
                    @Override
                    public final UserList doAsync() {
                        // saveJson both stores the raw reply and returns the parsed UserList. The
                        // static accessor is used here to reach the outer instance's store from
                        // inside the anonymous class.
                        return participantStoreOf(ConversationRepository.this).saveJson(result);
                    }
                });

                mLoadTask.doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<UserList>() {
                    @Override
                    public void onResult(UserList actionResult) {
                        Intrinsics.checkNotNullParameter(actionResult, "actionResult");
                        callback.onSuccess(actionResult);
                    }
                });

                mLoadTask.create().start();

            }
        });
    }

    /**
     * Fetches one conversation by entity id. entityId is used both in the URL path and, for
     * exhibitors, as a query value.
     */
    public final void fetchConversationByEntity(String entityId, String entityType, final LoadCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(entityId, "entityId");
        Intrinsics.checkNotNullParameter(entityType, "entityType");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user != null) {
            Context context = this.context;
            Level level = this.endpoints;
            String profileId = CurrentUser.INSTANCE.getUserId(context, level);
            Intrinsics.checkNotNull(profileId);
            new io.aida.plato.repository.ConversationRepository(context, level, profileId);

            // Example: entityId "15" gives buildJsonUrl("conversations/15").
            String conversationUrl = this.endpoints.buildJsonUrl(new StringBuilder()
                    .append("conversations/").append(entityId).toString());
            com.koushikdutta.ion.builder.Builders.Any.B mRequestBuilder = ApiRequestBuilder.create(this.context
                    .getApplicationContext(), endpoints, user).get(conversationUrl);
            // The match is exact and case-sensitive. Any other entityType, such as "Exhibitor",
            // sends no exhibitor_id query.
            if (Intrinsics.areEqual(entityType, "exhibitor")) {
                mRequestBuilder.addQuery("exhibitor_id", entityId);
            }

            com.koushikdutta.async.future.Future<com.koushikdutta.ion.Response<String>> mHttpTask = mRequestBuilder.asString().withResponse();
            mHttpTask.setCallback(new ResultCallback(this.endpoints) {
                @Override
                protected void onError(int errorCode, String message) {
                    Intrinsics.checkNotNullParameter(message, "message");
                    callback.onFailure(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    // The reply is not written to the local store; the caller only gets the parsed
                    // object.
                    final Conversation mConversation = new Conversation(JsonParser.INSTANCE.parseObject(result));

                    callback.onSuccess(mConversation);
                }
            });
            return;
        }
        // Same empty-list failure as syncConversations when no user is signed in.
        callback.onFailure(CollectionsKt.emptyList());
    }

    /**
     * Loads one page of messages for a conversation between the before and after cursors. It does
     * not check for a null user.
     */
    public final void fetchConnectMessages(Conversation conversation, String before, String after, final LoadCallback<MessageList> callback) {
        Intrinsics.checkNotNullParameter(conversation, "conversation");
        Intrinsics.checkNotNullParameter(before, "before");
        Intrinsics.checkNotNullParameter(after, "after");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();

        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Level level = this.endpoints;
        StringCompanionObject urlCompanion = StringCompanionObject.INSTANCE;
        String path = String.format("conversations/%s/connect_messages",
                Arrays.copyOf(new Object[]{conversation.getId()}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        // The cursors are put into the query unescaped, after the fixed page size of 100. Example:
        // id "42", before "m9", after "m3" gives buildJsonUrl("conversations/42/connect_messages")
        // + "?count=100&before=m9&after=m3".
        String apiUrl = String.format(level.buildJsonUrl(path) + "?count=100&before=%s&after=%s",
                Arrays.copyOf(new Object[]{before, after}, 2));
        Intrinsics.checkNotNullExpressionValue(apiUrl, "java.lang.String.format(format, *args)");
        ApiRequestBuilder.create(this.context.getApplicationContext(), this.endpoints, user).head(apiUrl).asString().withResponse().setCallback(new ResultCallback(this.endpoints) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(String result) {
                Intrinsics.checkNotNullParameter(result, "result");
                // The reply must be a JSON array; each element becomes one message in the
                // MessageList.
                final MessageList mMessageList = new MessageList(JsonParser.INSTANCE.parseArray(result));

                callback.onSuccess(mMessageList);
            }
        });
    }

    /**
     * Reads the cached participant list from local storage in a background job, with no network
     * call. It shows what fetchParticipants last saved.
     */
    public final void fetchLocalParticipants(final LoadCallback<UserList> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<UserList> mLoadTask = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
        mLoadTask.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<UserList>() {
            @Override
            public final UserList doAsync() {
                return participantStoreOf(ConversationRepository.this).load();
            }
        });
        mLoadTask.doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<UserList>() {
            @Override
            public void onResult(UserList actionResult) {
                Intrinsics.checkNotNullParameter(actionResult, "actionResult");
                callback.onSuccess(actionResult);
            }
        });
        mLoadTask.create().start();
    }

    /**
     * Increases a conversation's local unread counter by one. If the conversation is not stored
     * yet, it syncs first and then tries once more.
     */
    public final void incrementUnreadCount(final String conversationId) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        // Checked before the sync branch is chosen. A conversation that arrives with a new message
        // but is not yet local goes through syncConversations.
        Conversation mConversation = getLocalConversation(conversationId);
        Context context = this.context;
        Level level = this.endpoints;
        String profileId = CurrentUser.INSTANCE.getUserId(context, level);
        Intrinsics.checkNotNull(profileId);
        final io.aida.plato.repository.ConversationRepository mLocalRepository = new io.aida.plato.repository.ConversationRepository(context, level, profileId);

        if (mConversation != null) {
            // Example: an unread count of 3 is stored as 4.
            mLocalRepository.setUnread(mConversation, mConversation.getUnreadCount() + 1);
        } else {
            this.syncConversations(new LoadCallback<ConversationList>() {
                @Override
                public void onSuccess(ConversationList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // Looked up again after the sync. If the server list still lacks this id, the
                    // count is left as it is.
                    Conversation mConversation = getLocalConversation(conversationId);
                    if (mConversation != null) {
                        mLocalRepository.setUnread(mConversation, mConversation.getUnreadCount() + 1);
                    }

                }

                // A failed sync is ignored, so the increment is dropped without any error.
                @Override
                public void onFailure(List<String> errors) {

                }
            });
        }
    }


    /**
     * Fetches one conversation by id with a GET request and returns the parsed object without
     * storing it locally.
     */
    public final void fetchConversation(String conversationId, final LoadCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        Level level = this.endpoints;
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Example: id "42" gives the path "conversations/42". The id is inserted as given, without
        // escaping.
        String path = String.format("conversations/%s", Arrays.copyOf(new Object[]{conversationId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        String conversationUrl = level.buildJsonUrl(path);

        com.koushikdutta.ion.builder.Builders.Any.B mRequestBuilder = ApiRequestBuilder.create(this.context.getApplicationContext(),
                this.endpoints, user).get(conversationUrl);
        mRequestBuilder.asString().withResponse().setCallback(new ResultCallback(this.endpoints) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(final String result) {
                Intrinsics.checkNotNullParameter(result, "result");
                final Conversation mConversation = new Conversation(JsonParser.INSTANCE.parseObject(result));
                callback.onSuccess(mConversation);
            }
        });
    }

    /**
     * Sets the mute flag on the server. Nothing is changed in local storage.
     */
    public final void setConversationMuted(final String conversationId, boolean muted, final LoadCallback<String> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        Level level = this.endpoints;
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String path = String.format("conversations/%s/mute", Arrays.copyOf(new Object[]{conversationId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        String conversationUrl = level.buildJsonUrl(path);
        com.koushikdutta.ion.builder.Builders.Any.B mRequestBuilder = ApiRequestBuilder.create(this.context.getApplicationContext(),
                this.endpoints, user).head(conversationUrl);

        // String.valueOf turns the flag into "true" or "false" for the is_muted field.
        mRequestBuilder.setMultipartParameter("is_muted", String.valueOf(muted)).asString().withResponse()
                .setCallback(new ResultCallback(this.endpoints) {
                    @Override
                    protected void onError(int errorCode, String message) {
                        Intrinsics.checkNotNullParameter(message, "message");

                        callback.onFailure(null);
                    }

                    @Override
                    protected void onSuccess(String result) {
                        Intrinsics.checkNotNullParameter(result, "result");

                        // On success the caller gets back the conversation id it passed in. The
                        // server reply is not parsed.
                        callback.onSuccess(conversationId);
                    }
                });
    }

    /**
     * Sends a text message to a conversation after removing surrounding whitespace, and returns
     * the created message parsed from the reply.
     */
    public final void postConnectMessage(String post, Conversation conversation, final LoadCallback<ConnectMessage> callback) {
        Intrinsics.checkNotNullParameter(post, "post");
        Intrinsics.checkNotNullParameter(conversation, "conversation");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        Level level = this.endpoints;
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String path = String.format("conversations/%s/connect_messages",
                Arrays.copyOf(new Object[]{conversation.getId()}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(format, *args)");
        String conversationUrl = level.buildJsonUrl(path);
        com.koushikdutta.ion.builder.Builders.Any.B mRequestBuilder = ApiRequestBuilder.create(this.context
                .getApplicationContext(), this.endpoints, user).head(conversationUrl);

        // trims leading and trailing characters up to and including the space
        int end = post.length() - 1;
        int start = 0;
        boolean startFound = false;
        // The start index moves forward until it reaches a character above code 32. After that the
        // end index moves back in the same way. The loop stops when the two indexes cross or the
        // end character is not blank.
        while (start <= end) {
            // Only the start position is checked until it is found; after that only the end
            // position is checked.
            boolean isBlank = Intrinsics.compare(post.charAt(!startFound ? start : end), 32) <= 0;
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!isBlank) {
                break;
            }
            end--;
        }
        // Example: "  hi\n" (length 5) stops at start 2 and end 3, giving "hi". An empty or
        // all-blank post leaves start past end, so the text sent is empty.
        String msgText = post.subSequence(start, end + 1).toString();
        mRequestBuilder
                .setMultipartParameter("text", msgText).asString()
                .withResponse().setCallback(new ResultCallback(this.endpoints) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(final String result) {
                Intrinsics.checkNotNullParameter(result, "result");
                final ConnectMessage mConnectMessage = new ConnectMessage(JsonParser.INSTANCE.parseObject(result));
                callback.onSuccess(mConnectMessage);
            }
        });
    }

    /**
     * Removes one user from a conversation, then resyncs the local store before it reports the
     * result.
     */
    public final void removeParticipant(final String conversationId, final User participant, final LoadCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(participant, "participant");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User user = this.accountManager.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        // Example: conversation "42" and participant id "7" give the path
        // "conversations/42/conversation_users/7".
        String apiUrl = this.endpoints.buildUrl("", "conversations/" + conversationId + "/conversation_users/" + participant.getId());
        com.koushikdutta.async.future.Future<com.koushikdutta.ion.Response<String>> mHttpTask = ApiRequestBuilder.create(this.context.getApplicationContext(),
                this.endpoints, user).delete(apiUrl).asString().withResponse();
        Level level = this.endpoints;

        mHttpTask.setCallback(new ResultCallback(level) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");

                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(final String result) {
                Intrinsics.checkNotNullParameter(result, "result");

                // A failed sync is reported as a failure even though the server already removed
                // the participant.
                syncConversations(new LoadCallback<ConversationList>() {
                    @Override
                    public void onSuccess(ConversationList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // The reply to the removal request is parsed as the updated conversation.
                        final Conversation mConversation = new Conversation(JsonParser.INSTANCE.parseObject(result));

                        callback.onSuccess(mConversation);
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        callback.onFailure(null);
                    }
                });
            }
        });

    }

    /**
     * Sets a conversation's local unread counter to zero. If the conversation is not stored yet,
     * it syncs first and then tries once more.
     */
    public final void resetUnreadCount(final String conversationId) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Context context = this.context;
        Level level = this.endpoints;
        String profileId = CurrentUser.INSTANCE.getUserId(context, level);
        Intrinsics.checkNotNull(profileId);
        final io.aida.plato.repository.ConversationRepository mLocalRepository = new io.aida.plato.repository.ConversationRepository(context, level, profileId);

        // Finds the conversation in the full local list by id. The retry after the sync uses
        // getLocalConversation instead.
        Conversation mConversation = getLocalConversations().findById(conversationId);
        if (mConversation != null) {
            mLocalRepository.setUnread(mConversation, 0);

        } else {
            // If the sync fails, or the id is still missing after it, the reset is skipped without
            // any error.
            this.syncConversations(new LoadCallback<ConversationList>() {
                @Override
                public void onSuccess(ConversationList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    Conversation mConversation = getLocalConversation(conversationId);
                    if (mConversation != null) {
                        mLocalRepository.setUnread(mConversation, 0);
                    }
                }

                @Override
                public void onFailure(List<String> errors) {
                }
            });
        }
    }

    /**
     * Changes a conversation's title on the server with a PUT request, then resyncs and returns
     * the conversation parsed from the PUT reply.
     */
    public final void renameConversation(String conversationId, String title, final LoadCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(callback, "callback");
        final User user = this.accountManager.getCurrentUser();
        if (user == null) {
            callback.onFailure(null);
            return;
        }
        String apiUrl = this.endpoints.buildUrl("", "conversations/" + conversationId);
        com.koushikdutta.ion.builder.Builders.Any.M mRequestBuilder = ApiRequestBuilder.create(context.getApplicationContext(),
                endpoints, user).put(apiUrl).setMultipartParameter("title", title);
        mRequestBuilder.asString().withResponse().setCallback(new ResultCallback(endpoints) {
            @Override
            protected void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");

                callback.onFailure(null);
            }

            @Override
            protected void onSuccess(final String result) {
                Intrinsics.checkNotNullParameter(result, "result");
                // The title change is reported only after the local store has been refreshed. A
                // failed sync turns the whole call into onFailure(null).
                syncConversations(new LoadCallback<ConversationList>() {
                    @Override
                    public void onSuccess(ConversationList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        final Conversation mConversation = new Conversation(JsonParser.INSTANCE.parseObject(result));

                        callback.onSuccess(mConversation);
                    }

                    @Override
                    public void onFailure(List<String> errors) {
                        callback.onFailure(null);
                    }
                });
            }
        });
    }

    /**
     * Static accessor for the participant store, used by the anonymous background actions in
     * fetchParticipants and fetchLocalParticipants.
     */
    public static final ConversationUserRepository participantStoreOf(ConversationRepository ConversationRepository) {
        return ConversationRepository.participantStore;
    }

    /**
     * Maps a user to its id for the user_ids lists of addParticipants and createConversation. A null
     * user throws before getId is called.
     */
    static final class UserIdMapper extends Lambda<CharSequence> implements Function1<User, CharSequence> {
        /**
         * Single shared instance passed to every joinToString call; it holds no state.
         */
        public static final UserIdMapper instance = new UserIdMapper();

        @Override
        public final CharSequence invoke(User it) {
            Intrinsics.checkNotNullParameter(it, "it");
            return it.getId();
        }

        UserIdMapper() {
            super(1);
        }
    }
}
