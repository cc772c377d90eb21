/*
 * Turns an event JSON object into an immutable calendar entry for the CalendarEvent contract. The
 * constructor reads plain fields, parses start and end times through NiceDateUtil, and wraps
 * optional nested objects. It flattens the nested "event_rsvps" block into a total count and a
 * UserList built from each RSVP's "user" object. The derived getters (start and end dates,
 * subtitle, ordering) all read these fields and do no further parsing. Only featureSelectionId can
 * change after construction.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

import io.aida.plato.util.NiceDateUtil;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.ZonedDateTime;

public final class Event extends JsonModel implements CalendarEvent {
	private final String identity;
	private final String description;
	private final UserList speakers;
	private final StringList cover;
	private final String title;
	private final LabelList questions;
	private final ZonedDateTime startTime;
	private final ZonedDateTime endTime;
	private final NamedLocation location;
	private final EventCategory category;
	private final int maxRsvps;
	private final int totalRsvps;
	private final UserList rsvps;
	private String featureSelectionId;
	private static final String EVENT_TYPE = "Event";

	public Event(JSONObject json) {
		super(json.toString());
		JSONArray speakerArray;
		JSONArray coverArray;
		this.identity = JsonParser.INSTANCE.getString(json, "identity");
		// Identity and title are required: a missing value makes construction fail here rather
		// than later in a getter.
		Intrinsics.checkNotNull(this.identity);
		this.description = JsonParser.INSTANCE.getString(json, "description");
		speakerArray = JsonParser.INSTANCE.getArray(json, "speakers");
		this.speakers = new UserList(speakerArray);
		coverArray = JsonParser.INSTANCE.getArray(json, "cover");
		this.cover = new StringList(coverArray);
		this.featureSelectionId = JsonParser.INSTANCE.getString(json, "feature_selection_id");
		this.title = JsonParser.INSTANCE.getString(json, "title");
		Intrinsics.checkNotNull(this.title);
		// Always an empty LabelList that nothing fills; getType returns it.
		this.questions = new LabelList();

		this.startTime = NiceDateUtil.parseFullDateTimeString(JsonParser.INSTANCE.getString(json, "start_time"));
		this.endTime = NiceDateUtil.parseFullDateTimeString(JsonParser.INSTANCE.getString(json, "end_time"));

		// Location and category stay null when their keys are absent, so callers of getLocation
		// and getCategory must handle null.
		this.location = JsonParser.INSTANCE.getObject(json, "location") == null ? null : new NamedLocation(JsonParser.INSTANCE.getObject(json, "location"));
		this.category = JsonParser.INSTANCE.getObject(json, "category") == null ? null : new EventCategory(JsonParser.INSTANCE.getObject(json, "category"));
		// A missing "event_rsvps" block falls back to an empty object, so totalRsvps becomes 0
		// below.
		JSONObject jsonObjectOrDefault = JsonParser.INSTANCE.getObjectOrDefault(json, "event_rsvps", new JSONObject());

		// -1 when "max_rsvps" is absent, which keeps it apart from a real limit of 0.
		this.maxRsvps = JsonParser.INSTANCE.getInt(json, "max_rsvps", -1);

		this.totalRsvps = JsonParser.INSTANCE.getInt(jsonObjectOrDefault, "total", 0);

		JSONArray rsvpArray = JsonParser.INSTANCE.getArray(jsonObjectOrDefault, "rsvps");
		UserList userListFinal = new UserList();
		int arrayLength = rsvpArray.length();
		// Each RSVP entry must be an object. Its "user" falls back to an empty object, so an entry
		// without a user still adds a User built from {}.
		for (int i = 0; i < arrayLength; i++) {
			JSONObject rsvpObject = JsonParser.INSTANCE.getObjectAt(rsvpArray, i);
			Intrinsics.checkNotNull(rsvpObject);
			JSONObject userObject = JsonParser.INSTANCE.getObjectOrDefault(rsvpObject, "user", new JSONObject());
			userListFinal.add(new User(userObject));
		}
		this.rsvps = userListFinal;
	}

	public final UserList getRsvps() {
		return this.rsvps;
	}

	public final int getTotalRsvps() {
		return this.totalRsvps;
	}

	@Override
	public EventCategory getCategory() {
		return this.category;
	}

	public final StringList getCover() {
		return this.cover;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getFeatureSelectionId() {
		return this.featureSelectionId;
	}

	public final int getMaxRsvps() {
		return this.maxRsvps;
	}

	public final UserList getSpeakers() {
		return this.speakers;
	}

	public final void setFeatureSelectionId(String featureSelectionId) {
		this.featureSelectionId = featureSelectionId;
	}

	public final String getIdentity() {
		return this.identity;
	}

	@Override
	public NamedLocation getLocation() {
		return this.location;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public ZonedDateTime getStartTime() {
		return this.startTime;
	}

	@Override
	public ZonedDateTime getEndTime() {
		return this.endTime;
	}

	@Override
	public LabelList getType() {
		return this.questions;
	}

	@Override
	public LocalDate getEndInstant() {
		// Keeps the year, month and day of the end time in its own zone, not in UTC. For example,
		// 23:30 at +05:30 stays on that local day even though in UTC it is 18:00 the same day.
		ZonedDateTime startTime = this.getEndTime();
		int year = startTime.getYear();
		int MonthofYear = startTime.getMonthValue();
		int dayofMonth = startTime.getDayOfMonth();
		return LocalDate.of(year, MonthofYear, dayofMonth);
	}

	@Override
	public ZonedDateTime getDate() {
		// The calendar date of the event is its end time, not its start.
		return this.endTime;
	}

	@Override
	public LocalDate getStartInstant() {
		ZonedDateTime startTime = this.getStartTime();
		int year = startTime.getYear();
		int MonthOfYear = startTime.getMonthValue();
		int DayOfMonth = startTime.getDayOfMonth();
		return LocalDate.of(year, MonthOfYear, DayOfMonth);
	}

	@Override
	public String getSubtitle() {
		String description = this.description;
		// Description must be non-null here. Title and description are joined with no separator,
		// so "Keynote" and "Opening" give "KeynoteOpening".
		Intrinsics.checkNotNull(description);
		return this.getTitle() + description;
	}

	@Override
	public int compareTo(CalendarEvent mixed) {
		ZonedDateTime thisModelStartTime = this.getStartTime();
		ZonedDateTime modelStartTime = mixed.getStartTime();
		// Orders by start time through ZonedDateTime.compareTo, which compares instants first and
		// then local time and zone. Two events at the same instant in different zones therefore do
		// not compare as 0. A null start time on either side throws.
		return thisModelStartTime.compareTo(modelStartTime);
	}

	/**
	 * Static holder that returns the "Event" type name through COMPANION.
	 */
	public static final class Companion {
		public final String getType() {
			return EVENT_TYPE;
		}

		private Companion() {
		}
	}

	public static final Companion COMPANION = new Companion();

	// The names the screens and event handlers read this type name under.
	public static final String eventType = EVENT_TYPE;

	/**
	 * Same "Event" type name, exposed as a plain static method.
	 */
	public static String entityType() {
		return EVENT_TYPE;
	}
}
