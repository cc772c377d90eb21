/*
 * Holds a conversation's id, title, closed flag and time parsed from JSON, and orders summaries
 * newest first.
 */
package io.aida.plato.models;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationSummary extends JsonModel implements Comparable<ConversationSummary> {
   @Override
   public int compareTo(ConversationSummary other) {
      // Equal times give 0, and an earlier time gives 1, so sorting puts the latest conversation
      // first. A null time on only one side makes before throw.
      return Intrinsics.areEqual(this.time, other.time) ? 0 : (this.time.before(other.time) ? 1 : -1);
   }

   public final Date getTime() {
      return this.time;
   }

   public final boolean isClosed() {
      return this.closed;
   }

   public final String getId() {
      return this.id;
   }

   public final String getTitle() {
      return this.title;
   }

   public ConversationSummary(JSONObject json) {
      super(json.toString());
      // id is required through checkNotNull; is_closed defaults to false.
      String id = JsonParser.INSTANCE.getString(json, "id");
      Intrinsics.checkNotNull(id);
      this.id = id;
      this.title = JsonParser.INSTANCE.getString(json, "title");
      this.closed = JsonParser.INSTANCE.getBoolean(json, "is_closed", false);
      this.time = JsonParser.INSTANCE.getDate(json, "time");
   }

   private final Date time;
   private final String title;
   private final boolean closed;
   private final String id;
}
