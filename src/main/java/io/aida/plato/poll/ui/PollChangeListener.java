/*
 * Declares a single callback that receives a Poll after it has changed.
 */
package io.aida.plato.poll.ui;

import io.aida.plato.models.Poll;

public interface PollChangeListener {
    public void onPollChanged(Poll poll);
}
