package io.aida.plato.models;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;

public final class ScheduleItemList extends ComparableArrayList<ScheduleItem> {

    public ScheduleItemList() {

    }

    @Override
    public ComparableArrayList<ScheduleItem> copyEmpty() {
        ScheduleItemList empty = new ScheduleItemList();
        empty.addAll(this);
        return empty;
    }

    public ScheduleItemList(List<? extends ScheduleItem> timelineItems) {
        super(timelineItems);
    }

    /**
     * Each element is built according to its "type": post, poll or app notification. Elements of
     * any other type are skipped.
     */
    public ScheduleItemList(JSONArray timelineItems) {
        super();
        int length = timelineItems.length();
        for (int i=0;i<length;i++) {
            JSONObject jsonObject = JsonParser.INSTANCE.getObjectAt(timelineItems, i);
            Objects.requireNonNull(jsonObject);

            String type = JsonParser.INSTANCE.getString(jsonObject, "type");
            if (Objects.equals(Post.COMPANION.getTypeName(), type)) {
                add(new Post(jsonObject));
            }
            if (Objects.equals(Poll.COMPANION.getTypeName(), type)) {
                add(new Poll(jsonObject));
            }
            if (Objects.equals(AppNotification.HELPER.getTypeName(), type)) {
                add(new AppNotification(jsonObject));
            }
        }
    }

    /**
     * Matches items by id. A match is replaced in place and returns false; otherwise the item is
     * prepended and returns true. With ids [a, b], upserting b gives false, and upserting c gives
     * [c, a, b] and true.
     */
    public final boolean upsertItem(ScheduleItem timelineItem) {
        boolean success = false;

        int index = -1;
        for (int i=0;i<size();i++) {
            ScheduleItem item = get(i);
            if (Objects.equals(item.getId(), timelineItem.getId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            set(index, timelineItem);
        } else {
            add(0, timelineItem);
            success = true;
        }

        return success;
    }
}
