package io.aida.plato.activities.pictionary;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;

import java.util.TimerTask;

/**
 * Delayed search step. It keeps the watcher and the edited text until the timer fires, then hands
 * both to the main thread.
 */
public final class SearchTimerTask extends TimerTask {
   final SearchTextWatcher watcher;
   final Editable text;

   @Override
   public void run() {
      // The timer fires on a background thread; the list is rebuilt on the main thread
      Looper mainLooper = Looper .getMainLooper();
      (new Handler(mainLooper)).post((Runnable)(new SearchRunnable(this)));
   }

   SearchTimerTask(SearchTextWatcher watcher, Editable text) {
      this.watcher = watcher;
      this.text = text;
   }
}
