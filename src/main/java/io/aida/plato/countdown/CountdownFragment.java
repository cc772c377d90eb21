/*
 * Shows a countdown to a configured date: an optional background image, the formatted target date,
 * and days, hours, minutes and seconds updated once a second. The repository is created in
 * onCreate from the "feature_id" argument; initViews2 loads the settings through it, and
 * fetchCountdown stores them in countdownState and starts the countdown. A Handler runs a
 * self-rescheduling tick. startCountdown clears it before making a new one, and onPause clears it,
 * so at most one tick loop runs. onContentShown restarts the countdown from the stored state and
 * then fetches from the server, reloading only when the data differs. findCachedView keeps view
 * lookups in a map that is cleared when the view is destroyed.
 */
package io.aida.plato.countdown;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.app.R;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.CountdownList;
import io.aida.plato.models.CountdownSettings;
import io.aida.plato.repository2.CountdownTimerRepository;
import io.aida.plato.repository2.FragmentCallback;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.DateUtil;
import io.aida.plato.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CountdownFragment extends StarterFragment {
      /**
       * Maps a view id to the view found under getView(); made lazily and emptied in onDestroyView
       * so views from a destroyed hierarchy are not returned.
       */
      private HashMap viewCache;
      /**
       * Replaced by each startCountdown; null until the first countdown starts, and postTick
       * requires it to be non-null.
       */
      private Handler handler;
      /**
       * Starts empty so onContentShown and applyTheme can call getSingle() before any data
       * arrives.
       */
      private CountdownList countdownState = new CountdownList();
      private CountdownTimerRepository presenter;

      // 每秒刷新一次剩余时间
      private void postTick(final Date countdownDate) {
            // The field is read again on every tick, so ticks always post to the handler
            // startCountdown made most recently.
            Handler handler2 = this.handler;
            Intrinsics.checkNotNull(handler2);
            // Each run redraws and then posts the next run, so the loop goes on until
            // removeCallbacksAndMessages(null) is called on this handler, in startCountdown or
            // onPause.
            handler2.postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                        showRemaining(countdownDate);
                        postTick(countdownDate);
                  }
            }, 1000);
      }

      private final void showRemaining(Date countdownDate) {
            long days = 0;
            long hours = 0;
            long minutes = 0;
            long seconds = 0;
            long endTime = countdownDate.getTime();
            // Both times are cut to whole seconds before they are compared. If the target is now
            // or already past, all four values stay 0.
            long diffInSec = endTime / 1000;
            long curTimeInSec = (new Date()).getTime() / 1000;
            if (curTimeInSec < diffInSec) {
                  long remaining = diffInSec - curTimeInSec;
                  // Each unit is the total in that unit minus the part already counted in the
                  // larger unit. For example, 90061 s remaining gives 1 day, 25 - 24 = 1 hour,
                  // 1501 - 1500 = 1 minute and 90061 - 90060 = 1 second.
                  days = TimeUnit.SECONDS.toDays(remaining);
                  hours = TimeUnit.SECONDS.toHours(remaining) - days * 24L;
                  minutes = TimeUnit.SECONDS.toMinutes(remaining) - TimeUnit.SECONDS.toHours(remaining) * 60L;
                  seconds = TimeUnit.SECONDS.toSeconds(remaining) - TimeUnit.SECONDS.toMinutes(remaining) * 60L;
            }

            // Needs the fragment's view; findCachedView returns null with no view, and the check
            // then throws.
            TextView valueView = (TextView) this.findCachedView(ResourceIds.days_value);
            Intrinsics.checkNotNull(valueView);
            valueView.setText(String.valueOf(days));
            valueView = (TextView) this.findCachedView(ResourceIds.hrs_value);
            Intrinsics.checkNotNull(valueView);
            valueView.setText(String.valueOf(hours));
            valueView = (TextView) this.findCachedView(ResourceIds.mins_value);
            Intrinsics.checkNotNull(valueView);
            valueView.setText(String.valueOf(minutes));
            valueView = (TextView) this.findCachedView(ResourceIds.secs_value);
            Intrinsics.checkNotNull(valueView);
            valueView.setText(String.valueOf(seconds));
      }

      private final void fetchCountdown() {
            CountdownTimerRepository repository = this.presenter;
            Intrinsics.checkNotNull(repository);
            // FragmentCallback is given this fragment, and onResult receives the loaded list
            // together with a flag saying whether it came from the server.
            repository.loadAsync(new FragmentCallback<CountdownList>(this) {

                  @Override
                  public void onResult(boolean remote, CountdownList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // Stored before the checks below so that applyTheme and onContentShown use
                        // the newest data, even when it holds no settings.
                        CountdownFragment.this.countdownState = data;
                        final CountdownSettings countdownSettings = data.getSingle();
                        if (countdownSettings != null) {
                              // The background is loaded only when a URL is given; otherwise the
                              // image view keeps whatever it already shows.
                              if (StringUtils.isNotEmpty(countdownSettings.getBackgroundUrl())) {
                                    Picasso.get().load(countdownSettings.getBackgroundUrl()).into((ImageView) findCachedView(ResourceIds.image));
                              }
                              startCountdown(countdownSettings);
                              TextView countdownDate = (TextView) findCachedView(ResourceIds.countdown_date);
                              Intrinsics.checkNotNull(countdownDate);
                              countdownDate.setText(DateUtil.formatDate(countdownSettings.getCountdownDate()));
                        }

                        // Runs whether or not settings were found, so the progress indicator is
                        // hidden in both cases.
                        fadeOutProgress();
                  }
            });
      }

      private final void startCountdown(final CountdownSettings countdownSettings) {
            // The custom colour is applied only when it is non-empty; setTextColorIfValid decides
            // whether the string can be used.
            if (StringUtils.isNotEmpty(countdownSettings.getCountdownColor())) {
                  ColorTheme themer = getThemer();
                  List countdownViews = Arrays.asList((TextView) findCachedView(ResourceIds.days_value), (TextView) findCachedView(ResourceIds.mins_value), (TextView) findCachedView(ResourceIds.secs_value), (TextView) findCachedView(ResourceIds.hrs_value), (TextView) findCachedView(ResourceIds.days_label), (TextView) findCachedView(ResourceIds.mins_label), (TextView) findCachedView(ResourceIds.secs_label), (TextView) findCachedView(ResourceIds.hrs_label), (TextView) findCachedView(ResourceIds.countdown_to), (TextView) findCachedView(ResourceIds.countdown_date));
                  Intrinsics.checkNotNullExpressionValue(countdownViews, "Arrays.asList<TextView>(…tdown_to, countdown_date)");
                  themer.setTextColorIfValid(countdownViews, countdownSettings.getCountdownColor());
            }

            LinearLayout countdownContainer = (LinearLayout) findCachedView(ResourceIds.countdown_container);
            Intrinsics.checkNotNull(countdownContainer);
            // The container is shown only once settings exist, so the numbers stay hidden until
            // then.
            countdownContainer.setVisibility(View.VISIBLE);
            Handler handlerVal = this.handler;
            if (handlerVal != null) {
                  Intrinsics.checkNotNull(handlerVal);
                  // Removes pending ticks of the previous loop; without this, every restart would
                  // add another loop that updates once a second.
                  handlerVal.removeCallbacksAndMessages(null);
            }

            // The no-argument Handler binds to the Looper of the thread that runs this, here the
            // thread that calls startCountdown.
            this.handler = new Handler();
            // Drawn once right away so the numbers are correct now rather than one second later,
            // when the first tick runs.
            this.showRemaining(countdownSettings.getCountdownDate());
            this.postTick(countdownSettings.getCountdownDate());
      }

      @Override
      protected void initViews2() {
            this.fetchCountdown();
      }

      @Override
      public void initViews() {
      }

      @Override
      public void onContentShown() {
            // onPause stopped the tick loop, so the stored settings are used to restart it at
            // once, before any server reply.
            if (this.countdownState.getSingle() != null) {
                  CountdownSettings countdownSettings = this.countdownState.getSingle();
                  Intrinsics.checkNotNull(countdownSettings);
                  this.startCountdown(countdownSettings);
            }
            CountdownTimerRepository repository = this.presenter;
            Intrinsics.checkNotNull(repository);
            repository.fetchRemote(new LoadCallback<CountdownList>() {
                  @Override
                  public void onFailure(List<String> errors) {
                  }

                  @Override
                  public void onSuccess(CountdownList data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        // Reloads only if the view still exists and the fetched list is not equal
                        // to the current state; fetchCountdown then loads the data again through
                        // loadAsync and restarts the countdown.
                        if (isViewReady() && !Intrinsics.areEqual(countdownState, data)) {
                              CountdownFragment.this.countdownState = data;
                              fetchCountdown();
                        }
                  }
            });
      }

      @Override
      public void initData() {
      }

      @Override
      public void refresh(ComponentEvent event) {
            // A component event refreshes the same way as showing the content: restart from stored
            // data, then fetch from the server.
            this.onContentShown();
      }

      @Override
      protected int getLayoutResId() {
            return R.layout.countdown_timer;
      }

      @Override
      public void applyTheme() {
            ColorTheme themer = this.getThemer();
            View root = this.requireView();
            Intrinsics.checkNotNullExpressionValue(root, "requireView()");
            // requireView throws if no view exists, so this must run after the view is created.
            themer.styleGradientCard(root);
            CountdownSettings countdownSettings = this.countdownState.getSingle();
            // The numbers, labels and date use the configured countdown colour when one is set;
            // otherwise they use the theme's subtitle colour.
            if (countdownSettings != null && StringUtils.isNotEmpty(countdownSettings.getCountdownColor())) {
                  themer = this.getThemer();
                  List countdownViews = Arrays.asList((TextView) findCachedView(ResourceIds.days_value), (TextView) findCachedView(ResourceIds.mins_value), (TextView) findCachedView(ResourceIds.secs_value), (TextView) findCachedView(ResourceIds.hrs_value), (TextView) findCachedView(ResourceIds.days_label), (TextView) findCachedView(ResourceIds.mins_label), (TextView) findCachedView(ResourceIds.secs_label), (TextView) findCachedView(ResourceIds.hrs_label), (TextView) findCachedView(ResourceIds.countdown_to), (TextView) findCachedView(ResourceIds.countdown_date));
                  Intrinsics.checkNotNullExpressionValue(countdownViews, "Arrays.asList<TextView>(…tdown_to, countdown_date)");
                  themer.setTextColorIfValid(countdownViews, countdownSettings.getCountdownColor());
            } else {
                  themer = this.getThemer();
                  List countdownViews = Arrays.asList((TextView) findCachedView(ResourceIds.days_value), (TextView) findCachedView(ResourceIds.mins_value), (TextView) findCachedView(ResourceIds.secs_value), (TextView) findCachedView(ResourceIds.hrs_value), (TextView) findCachedView(ResourceIds.days_label), (TextView) findCachedView(ResourceIds.mins_label), (TextView) findCachedView(ResourceIds.secs_label), (TextView) findCachedView(ResourceIds.hrs_label), (TextView) findCachedView(ResourceIds.countdown_to), (TextView) findCachedView(ResourceIds.countdown_date));
                  Intrinsics.checkNotNullExpressionValue(countdownViews, "Arrays.asList<TextView>(…tdown_to, countdown_date)");
                  themer.setTextsColor(countdownViews, this.getThemer().subtitleColor());
            }

            // Unit labels come from localization keys rather than the layout, so they follow the
            // current language.
            TextView daysLabel = (TextView) this.findCachedView(ResourceIds.days_label);
            Intrinsics.checkNotNull(daysLabel);
            daysLabel.setText(this.getLocaliser().localize("info.labels.days"));
            TextView hoursLabel = (TextView) this.findCachedView(ResourceIds.hrs_label);
            Intrinsics.checkNotNull(hoursLabel);
            hoursLabel.setText(this.getLocaliser().localize("info.labels.hours"));
            TextView minutesLabel = (TextView) this.findCachedView(ResourceIds.mins_label);
            Intrinsics.checkNotNull(minutesLabel);
            minutesLabel.setText(this.getLocaliser().localize("info.labels.minutes"));
            TextView secondsLabel = (TextView) this.findCachedView(ResourceIds.secs_label);
            Intrinsics.checkNotNull(secondsLabel);
            secondsLabel.setText(this.getLocaliser().localize("info.labels.seconds"));
            TextView countdownTo = (TextView) this.findCachedView(ResourceIds.countdown_to);
            Intrinsics.checkNotNull(countdownTo);
            countdownTo.setText(this.getLocaliser().localize("info.labels.countdown_to"));
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = this.getArguments();
            // The "feature_id" argument is required; a missing arguments Bundle or a missing id
            // throws before the repository is created.
            Intrinsics.checkNotNull(arguments);
            String featureId = arguments.getString("feature_id");
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            Intrinsics.checkNotNull(featureId);
            this.presenter = new CountdownTimerRepository(activity, featureId, this.getLevel());
      }

      @Override
      public void onPause() {
            // Stops the tick loop while paused; onContentShown starts it again.
            Handler currentHandler = this.handler;
            if (currentHandler != null) {
                  Intrinsics.checkNotNull(currentHandler);
                  currentHandler.removeCallbacksAndMessages(null);
            }
            super.onPause();
      }

      public View findCachedView(int value) {
            // The map is created on first use, so this also works before onCreate has set anything
            // up.
            if(this.viewCache == null) {
                  this.viewCache = new HashMap();
            }
            View view = (View)this.viewCache.get(value);
            if(view == null) {
                  View root = this.getView();
                  // With no view there is nothing to look up, and nothing is cached, so a later
                  // call after the view exists still finds it.
                  if (root == null) {
                        return null;
                  }

                  view = root.findViewById(value);
                  // A null result from findViewById is stored too; the null check above then makes
                  // the next call look it up again.
                  this.viewCache.put(value, view);
            }

            return view;

      }

      @Override
      public void clearCache() {
            if(this.viewCache != null) {
                  this.viewCache.clear();
            }
      }

      @Override
      public void onDestroyView() {
            super.onDestroyView();
            // Called after the view is destroyed so a recreated view does not get views from the
            // old hierarchy out of the cache.
            this.clearCache();
      }
}
