/*
 * Models a question posted in a session and serves it as a comparable list item. The constructor
 * requires "id", wraps the author from "user" (or {}), and reads hidden, net votes and session
 * identity with defaults. It takes the comment count from a nested "comments.count". The timestamp
 * getters all return the "time" value, and compareTo orders by it, newest first.
 */
package io.aida.plato.models;

import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.components.lists.ListItem;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;

public final class Question extends JsonModel implements Comparable<Question>, Labeled, ListItem {
	private final String id;
	private final String title;
	private final User user;
	private final Date createdAt;
	private final boolean hidden;
	private final int netVotes;
	private final String sessionIdentity;
	private final int commentCount;

	public Question(JSONObject jsonObject) {
		super(jsonObject.toString());
		this.id = JsonParser.INSTANCE.getString(jsonObject, "id");
		Intrinsics.checkNotNull(this.id);
		this.title = JsonParser.INSTANCE.getString(jsonObject, "title");
		JSONObject userJson = JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "user", new JSONObject());
		this.user = new User(userJson);
		this.createdAt = JsonParser.INSTANCE.getDate(jsonObject, "time");
		this.hidden = JsonParser.INSTANCE.getBoolean(jsonObject, "hidden", false);
		this.sessionIdentity = JsonParser.INSTANCE.getStringOrDefault(jsonObject, "session_identity", "");
		JsonParser.INSTANCE.getInt(jsonObject, "up_votes", 0);
		JsonParser.INSTANCE.getInt(jsonObject, "down_votes", 0);
		this.netVotes = JsonParser.INSTANCE.getInt(jsonObject, "net_votes", 0);
		// Default used when the question has no "comments" object
		JsonBuilder countBuilder = new JsonBuilder();
		countBuilder.put("count", 0);
		JSONObject defaultComments = countBuilder.build();
		// Both a missing "comments" object and a missing "count" inside it give 0.
		this.commentCount = JsonParser.INSTANCE.getInt(
			JsonParser.INSTANCE.getObjectOrDefault(jsonObject, "comments", defaultComments),
			"count",
			0);
	}

	public final User getUser() {
		return this.user;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final int getNetVotes() {
		return this.netVotes;
	}

	public final String getSessionIdentity() {
		return this.sessionIdentity;
	}

	public String getItemId() {
		return this.id;
	}

	@Override
	public String getAuthorName() {
		return this.user.getFullName();
	}

	public final Date getCreatedAt() {
		return this.createdAt;
	}

	@Override
	public String getId() {
		return this.id;
	}

	public final String getText() {
		return this.title;
	}

	/**
	 * Goes through getUpdatedAt, so the timestamp, updated time and created time are all the
	 * "time" value.
	 */
	public Date getTimestamp() {
		return this.getUpdatedAt();
	}

	public final Integer getCommentCount() {
		return this.commentCount;
	}

	public String getContent() {
		return this.title;
	}

	@Override
	public Date getUpdatedAt() {
		return this.createdAt;
	}

	public Integer getIconResId() {
		return R.drawable.profile_timeline;
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public String getSubtitle() {
		return "QUESTION";
	}

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public int compareTo(Question mixed) {
		Date thisModelUpdateTime = this.getUpdatedAt();
		Date otherModelUpdateTime = mixed.getUpdatedAt();
		// Sorts newest first: an earlier time returns 1 and so comes later. For example, a
		// question at 10:00 compared with one at 11:00 returns 1. A null time on this side throws
		// when the two times differ.
		return Intrinsics.areEqual(thisModelUpdateTime, otherModelUpdateTime) ? 0 : thisModelUpdateTime.before(otherModelUpdateTime) ? 1 : -1;
	}

	@Override
	public String getId2() {
		return this.id;
	}

	@Override
	public String getTitle2() {
		return this.title;
	}

	@Override
	public Date getCreatedAt2() {
		return this.createdAt;
	}
}
