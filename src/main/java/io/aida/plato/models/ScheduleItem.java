package io.aida.plato.models;

import io.aida.plato.components.lists.ListItem;

/**
 * Schedule entries can be compared with each other and shown as list items.
 */
public interface ScheduleItem
    extends Comparable<ScheduleItem>, ListItem {
}
