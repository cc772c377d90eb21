/*
 * Shows one job to the customer and lets them move it through the state transitions the job offers
 * that user. onCreate either parses the job from the "item" argument or keeps "item_id", so
 * initViews2 can call loadData, which fetches the job and then calls bindJob to fill every card.
 * bindJob reads the feature's JobConfig to decide which sections show for the job's current state.
 * It wires up to three action buttons to submitTransition and adds rows for additional fields and
 * field groups. submitTransition either confirms and posts a job log entry, whose reply replaces
 * job and rebinds the screen, or hands the job to EditAdditionalJobFieldsActivity and finishes.
 * Views are found through a per-view cache that onDestroyView clears, and a PostEvent carrying the
 * same job id also triggers a rebind.
 */
package io.aida.plato.activities.workforce;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import de.greenrobot.event.EventBus;

import io.aida.plato.Level;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.event_calendars.LocationMapReadyCallback;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Feature;
import io.aida.plato.models.StateTransitionList;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.JobFeedback;
import io.aida.plato.models.JobField;
import io.aida.plato.models.DefaultJobFieldList;
import io.aida.plato.models.JobTypeList;
import io.aida.plato.models.JobFieldList;
import io.aida.plato.models.JobType;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.StateTransition;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.JobLogRepository;
import io.aida.plato.repository2.JobRatingRepository;
import io.aida.plato.repository2.JobRepository;
import io.aida.plato.repository2.JobsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.data.loader.BaseItemFeature;
import io.aida.plato.data.loader.BaseRemoteListRepository;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LoadingRetryFragment;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import org.threeten.bp.format.DateTimeFormatter;

public final class CustomerJobFragment extends LoadingRetryFragment {
   /**
    * Child map fragment, found under map_container or created by setupMap, then reused on later
    * binds.
    */
   private SupportMapFragment mapFragment;
   /**
    * Id of the job to fetch, set only when the "item" argument is empty and read by loadData.
    */
   private String itemId;
   /**
    * The job on screen. It is replaced by load results, transition replies, matching PostEvent
    * data or a job taken from a local log note, and it is read by every bind and click handler.
    */
   private Job job;
   /**
    * Source of the feature's JobConfig, read at the start of each bindJob.
    */
   private JobsFeature jobRepository;
   /**
    * Wrapper over the feature settings. Its offlineTransitions() flag chooses the log repository
    * call in submitTransition and makes bindJob look for a job in local log notes.
    */
   private JobsConfig connectionHelper;
   /**
    * Raw map from boxed view id to found view, filled lazily by findCachedView and emptied by
    * clearCache.
    */
   private HashMap viewCache;

   private final void submitTransition(final StateTransition transition) {
      FragmentActivity activity = this.requireActivity();
      String featureId = this.getFeatureId();
      Level level = this.getLevel();
      // A fresh JobsFeature, captured by the submit handler so it can read the config again when
      // the button is pressed.
      final JobsFeature jobsFeature = new JobsFeature(activity, featureId, level);
      JobConfig config = jobsFeature.getFromRepository();
      if (!config.getAdditionalJobFields().hasActiveTransition(transition) && !config.getDefaultJobFields().hasStartTransition(transition) && !config.hasJobsFor(transition)) {
         FragmentActivity dialogActivity = this.requireActivity();
         AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
         String confirmMessage = transition.getCustomerNotice();
         // The transition's customer notice is the message. When the notice is empty, the message
         // is the localised confirm label, a space, and the title; with a label "Confirm" and a
         // title "Close" this gives "Confirm Close".
         builder.setMessage(StringUtils.isEmpty(confirmMessage) ? this.getLocaliser().getString("job_form.labels.confirm") + " " + transition.getTitle() : confirmMessage);
         builder.setTitle(this.getLocaliser().getString("job_form.labels.confirm"));
         builder.setPositiveButton(this.getLocaliser().getString("job_form.labels.submit"), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
               JobConfig currentConfig = (JobConfig) jobsFeature.getFromRepository();
               // Round-trips the job through its string form to get a JSONObject, then writes the
               // job's additional fields into it under "additional_fields" so they travel with the
               // payload.
               JSONObject jobJson = JsonParser.INSTANCE.parseObject(CustomerJobFragment.this.job.toString());
               JsonParser.INSTANCE.putJsonField(jobJson, "additional_fields", CustomerJobFragment.this.job.getAdditionalFields());
               // The payload has the shape {"job": job JSON, "job_transition": transition JSON,
               // "item_id": job id}, and it is wrapped in a Note for the log repository.
               JsonBuilder payload = new JsonBuilder();
               payload.putObject("job", jobJson);
               payload.putObject("job_transition", JsonParser.INSTANCE.parseObject(transition.toString()));
               payload.putValue("item_id", CustomerJobFragment.this.job.getId());
               JSONObject payloadJson = payload.build();
               FragmentActivity logActivity = CustomerJobFragment.this.requireActivity();
               String logFeatureId = CustomerJobFragment.this.getFeatureId();
               Level logLevel = CustomerJobFragment.this.getLevel();
               // Built with false as the last argument, the same as the log repository in bindJob.
               JobLogRepository jobLogRepository = new JobLogRepository(logActivity, logFeatureId, logLevel, false);
               // offlineTransitions() chooses saveItem; otherwise submitItem is used. Both
               // callbacks handle the reply in the same way.
               if (CustomerJobFragment.this.connectionHelper.offlineTransitions()) {
                  jobLogRepository.saveItem(new Note(payloadJson), new LoadCallback<String>() {
                     @Override
                     public void onFailure(List<String> errors) {
                        ToastUtils.showWarningToast(CustomerJobFragment.this.getActivity(), transition.getTitle() + " Failed to Sync, It is saved locally!");
                     }

                     @Override
                     public void onSuccess(String data) {
                        // The reply string is parsed as the updated job, which replaces the
                        // current one. Rebinding refreshes status, buttons and fields for the new
                        // state.
                        CustomerJobFragment.this.job = new Job(JsonParser.INSTANCE.parseObject(data));
                        CustomerJobFragment.this.bindJob();
                        ToastUtils.showErrorToast(CustomerJobFragment.this.getActivity(), transition.getTitle() + " Successful!");
                     }
                  });
               } else {
                  jobLogRepository.submitItem(new Note(payloadJson), new LoadCallback<String>() {
                     @Override
                     public void onFailure(List<String> errors) {
                        ToastUtils.showWarningToast(CustomerJobFragment.this.getActivity(), transition.getTitle() + " Failed to Sync, It is saved locally!");
                     }

                     @Override
                     public void onSuccess(String data) {
                        CustomerJobFragment.this.job = new Job(JsonParser.INSTANCE.parseObject(data));
                        CustomerJobFragment.this.bindJob();
                        ToastUtils.showErrorToast(CustomerJobFragment.this.getActivity(), transition.getTitle() + " Successful!");
                     }
                  });
               }
            }
         });
         // Cancel uses the shared do-nothing listener, so the dialog closes and nothing is sent.
         builder.setNegativeButton(this.getLocaliser().getString("global.labels.cancel"), CancelClickListener.INSTANCE);
         Dialog dialog = builder.create();
         dialog.show();
      } else {
         // Hand-off path: every input the editor needs goes in as extras, including the level,
         // feature id, job, a customer flag and the transition.
         FragmentActivity currentActivity = this.getActivity();
         Intent intent = new Intent(currentActivity, EditAdditionalJobFieldsActivity.class);
         IntentBuilder jobBuilder = new IntentBuilder(intent);
         jobBuilder.withLevel(this.getLevel());
         jobBuilder.putString("feature_id", this.getFeatureId());
         Job currentJob = this.job;
         jobBuilder.putString("job", currentJob.toString());
         jobBuilder.putBoolean("is_customer", true);
         // Whether a workforce store must be picked comes from the transition itself.
         jobBuilder.putBoolean("select_store", transition.isSelectWorkforceStore());
         jobBuilder.putString("job_transition", transition.toString());
         jobBuilder.apply();
         this.requireActivity().startActivity(intent);
         // Finishing the host activity means that going back from the editor does not return to
         // this job view.
         this.requireActivity().finish();
      }
   }

   /**
    * Fills one inflated job_additional_field row for the field at position, given the job's stored
    * value string for that field. An empty value hides the whole row; the no-data text is still
    * set on the hidden view. Otherwise the field resolves the value for display. Fields where
    * isDataType9() or isDataType10() is true show it as an image loaded with Picasso, and the
    * image opens in a modal on tap. All other fields show it as text.
    */
   private final void bindAdditionalField(JobFieldList additionalJobFields, int position, View view, String valueMapStr) {
      final JobField jobField = (JobField) additionalJobFields.get(position);
      View card = view.findViewById(R.id.card);
      // The image and text ids come from the com.facebook R class, while card and label use the
      // app's own R.
      ImageView imgView = (ImageView) view.findViewById(com.facebook.R.id.image);
      TextView text = (TextView) view.findViewById(com.facebook.R.id.text);
      TextView label = (TextView) view.findViewById(R.id.label);
      ColorTheme theme = this.getColorTheme();
      // Label and value text are styled together with the card; an empty list is passed as the
      // third argument.
      List labels = Arrays.asList(new TextView[]{label, text});
      theme.applyCardStyle(card, labels, new ArrayList<>());
      label.setText(jobField.getName());
      if (StringUtils.isEmpty(valueMapStr)) {
         view.setVisibility(View.GONE);
         text.setText(this.getLocaliser().getString("job.labels.no_data"));
         imgView.setVisibility(View.GONE);
      } else {
         view.setVisibility(View.VISIBLE);
         // final so the image click listener below can capture it.
         final String displayValue = jobField.resolveValue(valueMapStr);
         if (!jobField.isDataType9() && !jobField.isDataType10()) {
            text.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.GONE);
            text.setText(displayValue);
         } else {
            text.setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);
            Picasso.get().load(displayValue).into(imgView);
            // Tapping the image opens ShowImageModalActivity with the same URL under "url".
            imgView.setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View clicked) {
                  Intent intent = new Intent(CustomerJobFragment.this.getActivity(), ShowImageModalActivity.class);
                  IntentBuilder builder = new IntentBuilder(intent);
                  builder.withLevel(CustomerJobFragment.this.getLevel());
                  builder.putString("url", displayValue);
                  builder.apply();
                  CustomerJobFragment.this.requireActivity().startActivity(intent);
               }
            });
         }
      }
   }

   /**
    * Shows the job location on an embedded map and makes the map container open a directions link.
    * It is called only from bindJob's delayed runnable, after both coordinates were checked to be
    * non-null.
    */
   private final void setupMap() {
      // Captured as final, so the click listener and map callback keep these coordinates even if
      // job is replaced later.
      final Double latitude = this.job.getLocation().getLatitude();
      final Double longitude = this.job.getLocation().getLongitude();
      FragmentManager childFragmentManager = this.getChildFragmentManager();
      // Reuses a map fragment already attached under map_container, so repeated binds do not stack
      // new maps. A new one is created and committed only when none is found.
      this.mapFragment = (SupportMapFragment) childFragmentManager.findFragmentById(R.id.map_container);
      if (this.mapFragment == null) {
         this.mapFragment = SupportMapFragment.newInstance();
         FragmentTransaction transaction = childFragmentManager.beginTransaction();
         transaction.replace(R.id.map_container, this.mapFragment);
         transaction.commit();
      }

      RelativeLayout mapContainer = (RelativeLayout) this.findCachedView(ResourceIds.map_container);
      mapContainer.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The destination is the two coordinates joined by a comma in the daddr query
            // parameter, sent as an ACTION_VIEW intent to whatever app handles it.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://maps.google.com/maps?daddr=" + String.valueOf(latitude) + "," + String.valueOf(longitude)));
            CustomerJobFragment.this.startActivity(intent);
         }
      });
      // LocationMapReadyCallback receives the same coordinates once the map is ready.
      this.mapFragment.getMapAsync(new LocationMapReadyCallback(latitude, longitude));
   }

   /**
    * Rebuilds the job screen from job and the current JobConfig. It can run many times: location,
    * category, description, schedule, the action buttons and the rate button are hidden first, and
    * the fields container is cleared, before each part is shown again only as the config and job
    * data require for the current state.
    */
   private final void bindJob() {
      ((LinearLayout) this.findCachedView(ResourceIds.location_container)).setVisibility(View.GONE);
      ((TextView) this.findCachedView(ResourceIds.category)).setVisibility(View.GONE);
      ((TextView) this.findCachedView(ResourceIds.description)).setVisibility(View.GONE);
      ((LinearLayout) this.findCachedView(ResourceIds.scheduled_time_container)).setVisibility(View.GONE);
      BaseRemoteRepository configRepository = this.jobRepository;
      // The feature's JobConfig decides which default and additional fields belong to the job's
      // state.
      final JobConfig jobConfig = (JobConfig) configRepository.getFromRepository();
      // Field groups whose primary state matches the job's state; they are rendered near the end
      // as titled groups of rows.
      JobTypeList fieldGroups = jobConfig.getAdditionalJobFieldGroups().filterByPrimaryState(this.job.getState());
      final DefaultJobFieldList jobRequiredFields = jobConfig.getRequiredDefaultFields();
      // Each log note for this job id that holds a job replaces the current job in turn, so the
      // last such note decides what is shown.
      if (this.connectionHelper.offlineTransitions()) {
         FragmentActivity activity = this.requireActivity();
         String featureId = this.getFeatureId();
         Level level = this.getLevel();
         BaseItemFeature<Note, NoteList> noteRepository = new JobLogRepository(activity, featureId, level, false);
         // A locally saved log entry carries the latest copy of the job
         for (Note note : noteRepository.getItemById(this.job.getId())) {
            if (note != null && note.hasJob()) {
               this.job = note.getJob();
            }
         }
      }

      ((TextView) this.findCachedView(ResourceIds.job_id)).setText(this.job.getDisplayId());
      // The location section appears only when the state requires a customer location. Within it,
      // the address card depends on a location id, and the map depends on both coordinates being
      // non-null.
      if (jobRequiredFields.hasCustomerLocation(this.job.getState())) {
         ((LinearLayout) this.findCachedView(ResourceIds.location_container)).setVisibility(View.VISIBLE);
         if (this.job.hasLocationId()) {
            ((RelativeLayout) this.findCachedView(ResourceIds.address_card)).setVisibility(View.VISIBLE);
            ((TextView) this.findCachedView(ResourceIds.location_label)).setVisibility(View.VISIBLE);
            ((TextView) this.findCachedView(ResourceIds.address)).setText(this.job.getLocationId());
            RelativeLayout mapContainer;
            if (this.job.getLocation().getLatitude() != null) {
               if (this.job.getLocation().getLongitude() != null) {
                  ((RelativeLayout) this.findCachedView(ResourceIds.map_container)).setVisibility(View.VISIBLE);
                  // Map setup waits one second on this thread's looper. It then runs only if the
                  // view is still ready, so a fragment whose view was destroyed in the meantime
                  // skips it.
                  new Handler().postDelayed(new Runnable() {
                     @Override
                     public final void run() {
                        if (CustomerJobFragment.this.isViewReady()) {
                           CustomerJobFragment.this.setupMap();
                        }
                     }
                  }, 1000L);
               } else {
                  mapContainer = (RelativeLayout) this.findCachedView(ResourceIds.map_container);
                  mapContainer.setVisibility(View.GONE);
               }
            } else {
               mapContainer = (RelativeLayout) this.findCachedView(ResourceIds.map_container);
               mapContainer.setVisibility(View.GONE);
            }
         } else {
            ((RelativeLayout) this.findCachedView(ResourceIds.address_card)).setVisibility(View.GONE);
            ((TextView) this.findCachedView(ResourceIds.location_label)).setVisibility(View.GONE);
         }
      }

      // The description shows only when the state requires it and the job's text is non-empty;
      // otherwise it stays hidden from the reset above.
      if (jobRequiredFields.hasDescription(this.job.getState()) && StringUtils.isNotEmpty(this.job.getDescription())) {
         ((TextView) this.findCachedView(ResourceIds.description)).setVisibility(View.VISIBLE);
         ((TextView) this.findCachedView(ResourceIds.description)).setText(this.job.getDescription());
      }

      if (jobRequiredFields.hasScheduledTime(this.job.getState())) {
         ((LinearLayout) this.findCachedView(ResourceIds.scheduled_time_container)).setVisibility(View.VISIBLE);
         // The pattern gives the short weekday and month, the day, and a 12-hour time with AM/PM.
         // It is always in English whatever the device locale, and no year is shown.
         DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("EEE, MMM d, h:mm a", Locale.ENGLISH);
         ((TextView) this.findCachedView(ResourceIds.scheduled_time)).setText(dateFormat.format(this.job.getScheduledTime()));
      }

      // The category stays hidden when its title is empty, even if the state requires a job type.
      if (jobRequiredFields.hasJobType(this.job.getState())) {
         String category = this.job.getCategory().getTitle();
         if (StringUtils.isEmpty(category)) {
            ((TextView) this.findCachedView(ResourceIds.category)).setVisibility(View.GONE);
         } else {
            ((TextView) this.findCachedView(ResourceIds.category)).setVisibility(View.VISIBLE);
            ((TextView) this.findCachedView(ResourceIds.category)).setText(category);
         }
      }

      // The worker card shows only when a worker is assigned. The avatar falls back to the
      // profile_default drawable, and designation and company hide when empty.
      if (this.job.getWorker() != null) {
         ((RelativeLayout) this.findCachedView(ResourceIds.worker_container)).setVisibility(View.VISIBLE);
         User worker = this.job.getWorker();
         ((TextView) this.findCachedView(ResourceIds.name)).setText(worker.getFullName());
         if (StringUtils.isNotEmpty(worker.getAvatarUrl())) {
            Picasso.get().load(worker.getAvatarUrl()).into((CircleImageView) this.findCachedView(ResourceIds.image));
         } else {
            Picasso.get().load(R.drawable.profile_default).into((CircleImageView) this.findCachedView(ResourceIds.image));
         }

         if (StringUtils.isNotEmpty(worker.getDesignation())) {
            ((TextView) this.findCachedView(ResourceIds.designation)).setVisibility(View.VISIBLE);
            ((TextView) this.findCachedView(ResourceIds.designation)).setText(worker.getDesignation());
         } else {
            ((TextView) this.findCachedView(ResourceIds.designation)).setVisibility(View.GONE);
         }

         if (StringUtils.isNotEmpty(worker.getCompany())) {
            ((TextView) this.findCachedView(ResourceIds.company)).setVisibility(View.VISIBLE);
            ((TextView) this.findCachedView(ResourceIds.company)).setText(worker.getCompany());
         } else {
            ((TextView) this.findCachedView(ResourceIds.company)).setVisibility(View.GONE);
         }
      } else {
         ((RelativeLayout) this.findCachedView(ResourceIds.worker_container)).setVisibility(View.GONE);
      }

      ((Button) this.findCachedView(ResourceIds.rate)).setVisibility(View.GONE);
      ((Button) this.findCachedView(ResourceIds.act1)).setVisibility(View.GONE);
      ((Button) this.findCachedView(ResourceIds.act2)).setVisibility(View.GONE);
      ((Button) this.findCachedView(ResourceIds.act3)).setVisibility(View.GONE);
      // Transitions this user may take as customer. Only indexes 0 to 2 get buttons, so a fourth
      // or later transition has no button.
      User user = this.getUserService().getCurrentUser();
      StateTransitionList availableTransitions = this.job.getCustomerItems(user);
      int transitionCount = availableTransitions.size();

      // The index picks the button: 0 is act1, 1 is act2, 2 is act3. With two transitions, act1
      // and act2 show and act3 stays hidden from the reset above.
      for (int i = 0; i < transitionCount; ++i) {
         // final so each button's listener captures its own transition rather than the loop's last
         // one.
         final StateTransition transition = (StateTransition) availableTransitions.get(i);
         if (i == 0) {
            ((Button) this.findCachedView(ResourceIds.act1)).setVisibility(View.VISIBLE);
            ((Button) this.findCachedView(ResourceIds.act1)).setText(transition.getTitle());
            ((Button) this.findCachedView(ResourceIds.act1)).setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View view) {
                  CustomerJobFragment.this.submitTransition(transition);
               }
            });
         }

         if (i == 1) {
            ((Button) this.findCachedView(ResourceIds.act2)).setVisibility(View.VISIBLE);
            ((Button) this.findCachedView(ResourceIds.act2)).setText(transition.getTitle());
            ((Button) this.findCachedView(ResourceIds.act2)).setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View view) {
                  CustomerJobFragment.this.submitTransition(transition);
               }
            });
         }

         if (i == 2) {
            ((Button) this.findCachedView(ResourceIds.act3)).setVisibility(View.VISIBLE);
            ((Button) this.findCachedView(ResourceIds.act3)).setText(transition.getTitle());
            ((Button) this.findCachedView(ResourceIds.act3)).setOnClickListener(new View.OnClickListener() {
               @Override
               public final void onClick(View view) {
                  CustomerJobFragment.this.submitTransition(transition);
               }
            });
         }
      }

      // Additional fields active in the job's running state. Together with fieldGroups they decide
      // whether the additional section shows at all.
      final JobFieldList additionalJobFields = jobConfig.getAdditionalJobFields().getRunningJobs(this.job.getState());
      // The section is hidden only when both lists are empty. Otherwise fields_container is
      // cleared first, so a rebind does not duplicate rows.
      if (additionalJobFields.size() == 0 && fieldGroups.size() == 0) {
         ((LinearLayout) this.findCachedView(ResourceIds.additional_fields_container)).setVisibility(View.GONE);
      } else {
         ((LinearLayout) this.findCachedView(ResourceIds.fields_container)).removeAllViews();
         ((LinearLayout) this.findCachedView(ResourceIds.additional_fields_container)).setVisibility(View.VISIBLE);
         LayoutInflater inflater = LayoutInflater.from(this.getActivity());
         int fieldCount = additionalJobFields.size();

         for (int i = 0; i < fieldCount; ++i) {
            // Rows are inflated without a parent and added before binding. bindAdditionalField may
            // then hide a row whose value is empty.
            View v = inflater.inflate(R.layout.job_additional_field, null, false);
            // The job's stored value for this field id; it may be empty, which hides the row.
            String fieldMapStr = this.job.getAdditionalField(additionalJobFields.get(i).getId());
            ((LinearLayout) this.findCachedView(ResourceIds.fields_container)).addView(v);
            this.bindAdditionalField(additionalJobFields, i, v, fieldMapStr);
         }

         // Each group gets a header row with its name in the subtitle colour, with its star, fill
         // status and expand icon hidden. The group's fields for the current state follow as
         // ordinary rows in the same container.
         for (JobType jobType : fieldGroups) {
            View groupView = inflater.inflate(R.layout.user_field_group, null, false);
            TextView groupName = (TextView) groupView.findViewById(R.id.group_name);
            TextView groupFilled = (TextView) groupView.findViewById(R.id.group_filled);
            TextView star = (TextView) groupView.findViewById(R.id.star);
            ImageView expandCollapseIcon = (ImageView) groupView.findViewById(R.id.exapand_collapse_icon);
            star.setVisibility(View.GONE);
            groupFilled.setVisibility(View.GONE);
            expandCollapseIcon.setVisibility(View.GONE);
            groupName.setTextColor(this.getColorTheme().subtitleColor());
            groupName.setText(jobType.getName());
            ((LinearLayout) this.findCachedView(ResourceIds.fields_container)).addView(groupView);
            JobFieldList jobFields = jobType.getFieldsInState(this.job.getState());
            int jobFieldCount = jobFields.size();

            for (int j = 0; j < jobFieldCount; ++j) {
               View v = inflater.inflate(R.layout.job_additional_field, null, false);
               String fieldValue = this.job.getAdditionalField(jobFields.get(j).getId());
               ((LinearLayout) this.findCachedView(ResourceIds.fields_container)).addView(v);
               this.bindAdditionalField(jobFields, j, v, fieldValue);
            }
         }
      }

      // The rate button appears only for a customer-complete job when the rating repository finds
      // no feedback for its id.
      if (this.job.isCustomerComplete()) {
         FragmentActivity activity = this.requireActivity();
         String featureId = this.getFeatureId();
         Level level = this.getLevel();
         BaseRemoteListRepository<JobFeedback> ratingRepository = new JobRatingRepository(activity, featureId, level);
         JobFeedback rate = (JobFeedback) ratingRepository.findById(this.job.getId());
         if (rate == null) {
            ((Button) this.findCachedView(ResourceIds.rate)).setVisibility(View.VISIBLE);
         }
      }

      ((TextView) this.findCachedView(ResourceIds.status)).setText(this.job.getState().getTitle());
      ((TextView) this.findCachedView(ResourceIds.status_message)).setText(this.job.getState().getCustomerMessage());
   }

   /**
    * With a job from the arguments it binds at once; otherwise it starts loading by itemId.
    * fadeOutProgress runs in both cases, right after the load is started rather than when it ends.
    */
   @Override
   protected void initViews2() {
      if (this.job != null) {
         this.bindJob();
      } else {
         this.loadData(true);
      }

      this.fadeOutProgress();
   }

   /**
    * Rebinds from the current job and config each time content is shown; before any job exists it
    * does nothing.
    */
   @Override
   public void onContentShown() {
      if (this.job != null) {
         this.bindJob();
      }
   }

   /**
    * Hides the content and the retry overlay and spins the loading overlay while JobRepository
    * fetches itemId. On failure it shows a localised error toast and switches to the retry
    * overlay. On success the job is stored, bound and revealed.
    */
   @Override
   protected void loadData(boolean fromCache) {
      RelativeLayout container = (RelativeLayout) this.findCachedView(ResourceIds.container);
      container.setVisibility(View.GONE);
      this.getRetryOverlay().setVisibility(View.GONE);
      this.getLoadingOverlay().setVisibility(View.VISIBLE);
      this.getProgressWheel().spin();
      FragmentActivity activity = this.requireActivity();
      String featureId = this.getFeatureId();
      Level level = this.getLevel();
      JobRepository jobRepo = new JobRepository(activity, featureId, level);
      jobRepo.getJob(this.itemId, new LoadCallback<Job>() {
         @Override
         public void onFailure(List<String> errors) {
            FragmentActivity currentActivity = CustomerJobFragment.this.getActivity();
            ToastUtils.showInfoToast(currentActivity, CustomerJobFragment.this.getLocaliser().getString("session.message.error"));
            CustomerJobFragment.this.getLoadingOverlay().setVisibility(View.GONE);
            CustomerJobFragment.this.getRetryOverlay().setVisibility(View.VISIBLE);
         }

         @Override
         public void onSuccess(Job data) {
            // A reply arriving after the view is gone is dropped, so job stays unset and nothing
            // is bound.
            if (CustomerJobFragment.this.isViewReady()) {
               CustomerJobFragment.this.job = data;
               CustomerJobFragment.this.bindJob();
               CustomerJobFragment.this.getLoadingOverlay().setVisibility(View.GONE);
               RelativeLayout container = (RelativeLayout) CustomerJobFragment.this.findCachedView(ResourceIds.container);
               container.setVisibility(View.VISIBLE);
            }
         }
      });
   }

   /**
    * Only wires the rate button. It reads job at click time, so CustomerJobRatingModalActivity
    * receives the job as last bound.
    */
   @Override
   public void initData() {
      ((Button) this.findCachedView(ResourceIds.rate)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            Intent intent = new Intent(CustomerJobFragment.this.getActivity(), CustomerJobRatingModalActivity.class);
            IntentBuilder rateBuilder = new IntentBuilder(intent);
            rateBuilder.withLevel(CustomerJobFragment.this.getLevel());
            rateBuilder.putString("feature_id", CustomerJobFragment.this.getFeatureId());
            rateBuilder.putString("job", CustomerJobFragment.this.job.toString());
            rateBuilder.apply();
            CustomerJobFragment.this.requireActivity().startActivity(intent);
         }
      });
   }

   /**
    * Applies the colour theme to the fixed cards, texts and buttons and sets localised labels; job
    * content is filled separately by bindJob. act2 gets the group button style, while rate, act1
    * and act3 get the plain style.
    */
   @Override
   public void applyTheme() {
      LinearLayout card = (LinearLayout) this.findCachedView(ResourceIds.card);
      List cardTexts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.description),
            (TextView) this.findCachedView(ResourceIds.job_id), (TextView) this.findCachedView(ResourceIds.job_id_label),
            (TextView) this.findCachedView(ResourceIds.scheduled_time_label)});
      this.getColorTheme().applyCardStyle(card, cardTexts, new ArrayList<>());
      LinearLayout statusContainer = (LinearLayout) this.findCachedView(ResourceIds.status_container);
      List statusTexts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.status_message)});
      this.getColorTheme().applyCardStyle(statusContainer, statusTexts, new ArrayList<>());
      View root = this.requireView();
      List locationTexts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.location_label)});
      this.getColorTheme().styleCardWithText(root, locationTexts, new ArrayList<>());
      ((TextView) this.findCachedView(ResourceIds.category)).setTextColor(this.getColorTheme().getAccentColor());
      RelativeLayout addressCard = (RelativeLayout) this.findCachedView(ResourceIds.address_card);
      List addressTexts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.address),
            (TextView) this.findCachedView(ResourceIds.address_label)});
      this.getColorTheme().applyCardStyle(addressCard, addressTexts, new ArrayList<>());
      RelativeLayout workerContainer = (RelativeLayout) this.findCachedView(ResourceIds.worker_container);
      List workerTexts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.name),
            (TextView) this.findCachedView(ResourceIds.designation), (TextView) this.findCachedView(ResourceIds.company)});
      this.getColorTheme().applyCardStyle(workerContainer, workerTexts, new ArrayList<>());
      RelativeLayout scheduledTimeCard = (RelativeLayout) this.findCachedView(ResourceIds.scheduled_time_card);
      List scheduledTimeTexts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.scheduled_time),
            (TextView) this.findCachedView(ResourceIds.address_label)});
      this.getColorTheme().applyCardStyle(scheduledTimeCard, scheduledTimeTexts, new ArrayList<>());
      List primaryButtons = Arrays.asList(new Button[]{(Button) this.findCachedView(ResourceIds.rate),
            (Button) this.findCachedView(ResourceIds.act1), (Button) this.findCachedView(ResourceIds.act3)});
      this.getColorTheme().styleButtonsPlain(primaryButtons);
      List secondaryButtons = Arrays.asList(new Button[]{(Button) this.findCachedView(ResourceIds.act2)});
      this.getColorTheme().styleButtonGroup(secondaryButtons);
      ((TextView) this.findCachedView(ResourceIds.status)).setTextColor(this.getColorTheme().getAccentColor());
      ((ImageView) this.findCachedView(ResourceIds.scheduled_time_icon)).setImageBitmap(ImageUtils.getTintedBitmap(this.requireActivity(), R.drawable.clock_selected, this.getColorTheme().getAccentColor()));
      // The address separator takes the theme's link colour.
      this.findCachedView(ResourceIds.card_separator_address).setBackgroundColor(this.getColorTheme().linkColor());
      ((TextView) this.findCachedView(ResourceIds.address_label)).setText(this.getLocaliser().getString("global.labels.address"));
      ((TextView) this.findCachedView(ResourceIds.job_id_label)).setText(this.getLocaliser().getString("job.labels.job_id"));
   }

   /**
    * Reads the arguments first. The "item" value must be non-null because requireNonNull throws
    * otherwise, but it may be empty. A non-empty item is parsed into job; an empty one leaves job
    * null and takes the id from "item_id" for loadData. It then builds JobsConfig from the current
    * organisation's feature settings, and the JobsFeature that bindJob reads config from.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle arguments = this.getArguments();
      String item = Objects.requireNonNull(arguments.getString("item"));
      if (StringUtils.isNotEmpty(item)) {
         JSONObject itemJson = JsonParser.INSTANCE.parseObject(item);
         this.job = new Job(itemJson);
      } else {
         this.itemId = arguments.getString("item_id");
      }

      FragmentActivity activity = this.requireActivity();
      Level level = this.getLevel();
      OrganisationRepository organisationHelper = new OrganisationRepository(activity, level);
      PlatoApp platoApp = organisationHelper.getCurrentOrganisation();
      Feature feature = platoApp.getFeature(this.getFeatureId());
      JsonAccessor settings = feature.getSettings();
      this.connectionHelper = new JobsConfig(settings);
      FragmentActivity featureActivity = this.requireActivity();
      String featureId = this.getFeatureId();
      Level featureLevel = this.getLevel();
      this.jobRepository = new JobsFeature(featureActivity, featureId, featureLevel);
   }

   @Override
   public void onDestroyView() {
      // Unregisters from EventBus, the counterpart of the registration in onViewCreated. Clearing
      // the cache afterwards drops views that belong to the destroyed hierarchy.
      EventBus.getDefault().unregister(this);
      super.onDestroyView();
      this.clearCache();
   }

   /**
    * Called for each PostEvent delivered by EventBus. Only an event whose type equals the job
    * type, and whose data parses to a job with the shown job's id, replaces job and rebinds. Other
    * events, or any event before a job is set, are ignored.
    */
   public final void onEvent(PostEvent event) {
      if (Objects.equals(event.getType(), Job.Companion.getType())) {
         Job updatedJob = new Job(JsonParser.INSTANCE.parseObject(event.getData()));
         String id = updatedJob.getId();
         if (this.job != null && Objects.equals(id, this.job.getId())) {
            this.job = updatedJob;
            this.bindJob();
         }
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Registers once the view exists, so events that trigger bindJob arrive only while views can
      // be found.
      EventBus.getDefault().register(this);
   }

   /**
    * Finds each view by id at most once per view lifetime. It returns null without caching when
    * the fragment has no view yet. A lookup that returns null is stored, but because null entries
    * count as absent, it is looked up again next time.
    */
   public View findCachedView(int viewId) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View) this.viewCache.get(viewId);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   public void onContentHidden() {
   }

   @Override
   public void clearCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }
   }

   @Override
   protected int getLayoutResId() {
      // Layout inflated for this fragment; every id passed to findCachedView is expected inside
      // it.
      return R.layout.customer_job;
   }
}
