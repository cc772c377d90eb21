/*
 * Runs on the main thread once the search delay has passed, storing the typed text as the
 * fragment's search query and then rebuilding the filtered list.
 */
package io.aida.plato.activities.pictionary;

final class SearchRunnable implements Runnable {
   final SearchTimerTask task;

   @Override
   public final void run() {
      PictionaryGameListingFragment.access$setSearchQuery$p(this.task.watcher.fragment, this.task.text.toString());
      PictionaryGameListingFragment.access$buildList(task.watcher.fragment);
   }

   SearchRunnable(SearchTimerTask task) {
      this.task = task;
   }
}
