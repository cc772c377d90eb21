/*
 * Read-only view of a list entry's id, text, author, timestamps, image, body and comment count.
 */
package io.aida.plato.components.lists;

import java.util.Date;

public interface ListItem {
    String getId();
    String getTitle2();
    String getSubtitle();
    String getAuthorName();
    Date getUpdatedAt();
    Date getCreatedAt2();
    String getImageUrl();
    String getBody();
    Integer getCommentCount();
}
