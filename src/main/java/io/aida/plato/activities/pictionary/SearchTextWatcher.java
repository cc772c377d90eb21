/*
 * Debounces typing in the search field: each edit cancels any pending search and schedules a
 * SearchTimerTask 700 ms later, so only the last edit in that window reaches the fragment.
 */
package io.aida.plato.activities.pictionary;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

import kotlin.jvm.internal.Intrinsics;

public final class SearchTextWatcher implements TextWatcher {
   private Timer searchTimer;
   final PictionaryGameListingFragment fragment;

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      Intrinsics.checkNotNullParameter(s, "s");
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      Intrinsics.checkNotNullParameter(s, "s");
   }

   @Override
   public void afterTextChanged(final Editable s) {
      Intrinsics.checkNotNullParameter(s, "s");
      // Restart the timer so the search runs 700 ms after the last edit
      this.searchTimer.cancel();
      // A cancelled java.util.Timer cannot schedule again, so each edit needs a new Timer.
      this.searchTimer= new Timer();
      this.searchTimer.schedule(new SearchTimerTask(this, s), 700L);
   }

   SearchTextWatcher(PictionaryGameListingFragment fragment) {
      this.fragment = fragment;
      this.searchTimer = new Timer();
   }
}
