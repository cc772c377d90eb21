/*
 * Models an RSVP record as a cached item keyed by its event id, with an optional nested event
 * parsed alongside.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class EventRsvp extends CachedItem {

   private final String status;
   private final String eventId;
   private final Event event;

   @Override
   public String getKey() {
      return eventId;
   }

   public final Event getEvent() {
      return event;
   }

   public final boolean isAttending() {
      // True only when status is exactly "yes"; a missing status is null and compares unequal,
      // giving false.
      return Intrinsics.areEqual(status, "yes");
   }

   public EventRsvp(JSONObject jsonObject) {
      super(jsonObject.toString());
      status = JsonParser.INSTANCE.getString(jsonObject, "status");
      String event_id = JsonParser.INSTANCE.getString(jsonObject, "event_id");
      // event_id is required: a missing value makes checkNotNull throw, so getKey never returns
      // null.
      Intrinsics.checkNotNull(event_id);
      eventId = event_id;
      // The event arrives as a JSON string and is parsed into an object; when absent, event stays
      // null.
      String eventData = JsonParser.INSTANCE.getString(jsonObject, "event");
      event = eventData == null ? null : new Event(JsonParser.INSTANCE.parseObject(eventData));
   }
}
