package io.aida.plato.models;

import io.aida.plato.components.lists.ListItem;

/**
 * Schedule entries can be compared with each other and shown as list items.
 */
public interface ScheduleItem
    extends Comparable<ScheduleItem>, ListItem {
    /** The time a timeline item pages by (the paging cursor of the timeline): its creation time. */
    default java.util.Date getStartTime() {
        return getCreatedAt2();
    }
}
