/*
 * Stores one user's conversations in a database table named by the level, one row per conversation
 * key, with the JSON text in "value" and a separate "unread" count. Every lookup, update and
 * delete matches the organisation id, the user id and the conversation key, as built by
 * getSelection and getSelectionArgs; findAll drops the key so it reads all of that user's rows.
 * save inserts or updates after hasItem checks for a row, and setUnread changes only the count on
 * an existing row. Reads rely on the order of getColumns.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.Level;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.ConversationList;
import io.aida.plato.api.cache.DatabaseRepository;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ConversationRepository extends DatabaseRepository {

    /**
     * Supplies the organisation key, its id and the table name for every query.
     */
    @NotNull
    private final Level level;
    @NotNull
    private final String userId;

    public ConversationRepository(@NotNull Context context, @NotNull Level level, @NotNull String userId) {
        super(context);
        this.level = level;
        this.userId = userId;
    }

    /**
     * True when at least one row matches the organisation, user and key; the cursor is closed
     * before returning.
     */
    private boolean hasItem(String itemId) {
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs(itemId);
        Cursor cursor = getDatabase().query(getTableName(), getColumns(), selection, selectionArgs, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * Upsert: updates when a row with this key exists, else inserts. "unread" is not among the
     * values, so an update leaves the stored count as it was. Any failure is logged and rethrown
     * wrapped in a RuntimeException.
     */
    @NotNull
    public final Conversation save(@NotNull Conversation conversation) {
        try {
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", conversation.toString());
            values.put("user_id", userId);
            values.put("item_id", conversation.getKey());
            if (hasItem(conversation.getKey())) {
                String selection = getSelection();
                String[] selectionArgs = getSelectionArgs(conversation.getKey());
                getDatabase().update(getTableName(), values, selection, selectionArgs);
            } else {
                getDatabase().insert(getTableName(), null, values);
            }
            return conversation;
        } catch (Exception e) {
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + " " + conversation, e);
            throw new RuntimeException(e);
        }
    }

    public final void delete(@NotNull Conversation conversation) {
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs(conversation.getKey());
        getDatabase().delete(getTableName(), selection, selectionArgs);
    }

    /**
     * Returns null when no row matches and throws when two or more do. Otherwise it rebuilds the
     * conversation from the JSON and sets its unread count from the row.
     */
    @Nullable
    public final Conversation findByItemId(@NotNull String itemId) {
        Conversation conversation = null;
        String selection = getSelection();
        String[] selectionArgs = getSelectionArgs(itemId);
        Cursor cursor = getDatabase().query(getTableName(), getColumns(), selection, selectionArgs, null, null, null);
        try {
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Column 2 holds the JSON text that save writes under "value".
                String json = cursor.getString(2);
                JSONObject jsonObject = JsonParser.INSTANCE.parseObject(json);
                conversation = new Conversation(jsonObject);
                conversation.setUnreadCount(cursor.getInt(5));
            }
        } finally {
            cursor.close();
        }

        return conversation;
    }

    @NotNull
    public final ConversationList findAll() {
        // Only two conditions: without item_id, every row of this organisation and user matches.
        StringBuilder selection = new StringBuilder("%s=? and %s=?");
        String format = String.format(selection.toString(), level.getOrganisationIdKey(), "user_id");
        String[] selectionArgs = new String[]{
                level.getOrganisationId(),
                userId
        };
        ConversationList list = new ConversationList();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), getColumns(), format, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String json = cursor.getString(2);
                    JSONObject jsonObject = JsonParser.INSTANCE.parseObject(json);
                    Conversation conversation = new Conversation(jsonObject);
                    conversation.setUnreadCount(cursor.getInt(5));
                    // Only conversations with other users or with an exhibitor are listed
                    if (conversation.getUsers().size() > 1 || conversation.getExhibitor() != null) {
                        list.add(conversation);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * findByItemId and findAll read by position (2 for value, 5 for unread), so this order must
     * not change.
     */
    @NotNull
    protected final String[] getColumns() {
        String[] columns = {"id", level.getOrganisationIdKey(), "value", "user_id", "item_id", "unread"};
        return columns;
    }

    @NotNull
    protected final String getTableName() {
        return level.tableName("user_conversations");
    }

    /**
     * Does nothing when no row exists for the key and never inserts one, so a conversation must be
     * saved before its count can be set.
     */
    public final void setUnread(@NotNull Conversation conversation, int unreadCount) {
        if (hasItem(conversation.getKey())) {
            ContentValues values = new ContentValues();
            values.put("unread", unreadCount);
            String selection = getSelection();
            String[] selectionArgs = getSelectionArgs(conversation.getKey());
            getDatabase().update(getTableName(), values, selection, selectionArgs);
        }
    }

    @NotNull
    protected final String getSelection() {
        // For example "<organisation key>=? and user_id=? and item_id=?", filled in that order by
        // getSelectionArgs.
        StringBuilder selection = new StringBuilder("%s=? and %s=? and %s=?");
        String format = String.format(selection.toString(), level.getOrganisationIdKey(), "user_id", "item_id");
        return format;
    }

    @NotNull
    protected final String[] getSelectionArgs(@NotNull String itemId) {
        String[] selectionArgs = {
                level.getOrganisationId(),
                userId,
                itemId
        };
        return selectionArgs;
    }
}
