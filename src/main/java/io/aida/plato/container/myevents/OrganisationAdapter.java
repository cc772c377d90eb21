/*
 * Fills a RecyclerView grid with the apps in a PlatoAppList and opens the chosen one when its card
 * is tapped. Binding stores each row's PlatoApp on its holder, and the holder's click listener
 * reads it back later. The entry with id "-1" is drawn with a tinted placeholder and a localized
 * label instead of store data. Tapping that entry looks up the "Workforce" secondary feature and
 * gets a JobConfig, from the cached copy or from a remote fetch, and then startJobEditor opens the
 * job editor. Tapping any other entry restarts through PreSplashActivity with that app's own
 * Level.
 */
package io.aida.plato.container.myevents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.aida.plato.Level;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.JsonModel;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.models.PlatoAppList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.repository2.JobsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;


/**
 * Row count and contents come straight from the list given to the constructor, which the adapter
 * never modifies.
 */
public final class OrganisationAdapter extends RecyclerView.Adapter<OrganisationAdapter.OrganisationViewHolder> {
      private final LayoutInflater inflater;
      private final ColorTheme styler;
      private final PlatoAppList organisations;
      private final Context context;
      private final Level level;
      /**
       * Built once in the constructor and shared by every "create app" row, so recycled rows need
       * no new bitmap.
       */
      private final Bitmap placeholder;
      private final LocalizedStringProvider labels;
      /**
       * Null until the "create app" entry is tapped and a Workforce feature is found; the click
       * handler sets it before startJobEditor reads it for the "feature_id" extra.
       */
      private String workforceFeatureId;

      @Override
      public int getItemCount() {
            return this.organisations.size();
      }

      @Override
      public void onBindViewHolder(OrganisationViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            PlatoApp organisation = this.organisations.get(position);
            Intrinsics.checkNotNullExpressionValue(organisation, "organisations[position]");
            PlatoApp platoApp = organisation;

            // id 为 -1 的项目是“创建应用”入口
            if (Intrinsics.areEqual(platoApp.getId(), "-1")) {
                  // 显示创建应用项目
                  Picasso.get().cancelRequest(holder.getIcon());
                  holder.getIcon().setImageBitmap(this.placeholder);
                  holder.getTitle().setText(this.labels.localize("container.labels.create_app"));
                  // Cleared because a recycled holder may still show the description of the app it
                  // was bound to before.
                  holder.getShortDesc().setText("");
            } else {
                  // Icon, name and short description all come from the app's store config, so a
                  // normal entry needs getStoreConfig() to be non-null.
                  Picasso.get().load(platoApp.getStoreConfig().getIconUrl()).into(holder.getIcon());
                  holder.getTitle().setText(platoApp.getName());
                  holder.getShortDesc().setText(platoApp.getStoreConfig().getShortDescription());
            }

            // Stored last so that the click listener, which runs later, sees the app bound to this
            // position now.
            holder.setOrganisation(platoApp);
      }

      @Override
      public io.aida.plato.container.myevents.OrganisationAdapter.OrganisationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView adds the row to the parent itself.
            View convertView = this.inflater.inflate(R.layout.sub_organisation_grid_card, parent, false);
            Intrinsics.checkNotNullExpressionValue(convertView, "inflater.inflate(R.layou\u2026grid_card, parent, false)");

            return new io.aida.plato.container.myevents.OrganisationAdapter.OrganisationViewHolder(convertView);
      }

      public OrganisationAdapter(Context context, PlatoAppList organisations, Level level, String featureId) {
            super();
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(organisations, "organisations");
            Intrinsics.checkNotNullParameter(level, "level");
            Intrinsics.checkNotNullParameter(featureId, "featureId");
            this.context = context;
            this.organisations = organisations;
            this.level = level;
            LayoutInflater inflater = LayoutInflater.from(this.context);
            Intrinsics.checkNotNullExpressionValue(inflater, "LayoutInflater.from(context)");

            this.inflater = inflater;
            this.styler = new ColorTheme(this.context, this.level);
            // The "create app" icon is the new_app drawable tinted with the theme accent colour,
            // which ColorTheme derives from the same Level.
            this.placeholder = ImageUtils.createTintedBitmap(this.context, R.drawable.new_app, this.styler.accentColor());
            this.labels = new LocalizedStringProvider(this.context, this.level);
      }

      /**
       * Opens the job editor for a new job as a customer with store selection off. The
       * config's transition must be non-null; the check below throws otherwise.
       */
      private final void startJobEditor(final JobConfig jobConfig) {
            // Like the customer's new job, it starts in the first job category and the new job state.
            JsonBuilder jobJson = new JsonBuilder();
            // getJobCategories().get(0) needs at least one category in the config. Each value is
            // turned to a string and parsed back into a JSON object before it goes into the job
            // JSON.
            jobJson.put("job_category", JsonParser.INSTANCE.parseObject(jobConfig.getJobCategories().get(0).toString()));
            jobJson.put("job_state", JsonParser.INSTANCE.parseObject(String.valueOf(jobConfig.getJobStates().getNewJobState())));
            // The new job exists only as JSON; it is passed to the editor as a string extra, and
            // nothing is saved here.
            Job race = new Job(jobJson.build());
            Intent intent = new Intent(this.context, EditAdditionalJobFieldsActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            builder.putLevel(this.level);
            // Must be set beforehand by the Workforce lookup in the click handler; if
            // startJobEditor were called first, this extra would be null.
            builder.putString("feature_id", this.workforceFeatureId);
            builder.putString("job", race.toString());
            builder.putBoolean("is_customer", true);
            JsonModel transition = jobConfig.getJobStates().getTransition();
            // Precondition of this method: the click handler calls it directly only after checking
            // that the cached config's transition is non-null.
            Intrinsics.checkNotNull(transition);
            builder.putString("job_transition", transition.toString());
            builder.putString("title", this.labels.localize("customer_new_job.action"));
            builder.putBoolean("select_store", false);
            // The extras go through a builder that wraps this same Intent object, so the intent is
            // started only after build().
            builder.build();
            this.context.startActivity(intent);
      }

      /**
       * Inner, not static, because styling and clicks use the adapter's styler, context, level and
       * labels.
       */
      public final class OrganisationViewHolder extends ViewHolderBase {
            private final View titleCard;
            private final TextView title;
            private final TextView shortDesc;
            private final ImageView icon;
            private final View card;
            /**
             * Set on each bind; it stays null until the first onBindViewHolder, and the click
             * handler's null checks throw if a card is tapped before that.
             */
            private PlatoApp organisation;

            public final ImageView getIcon() {
                  return this.icon;
            }

            public final TextView getTitle() {
                  return this.title;
            }

            public final PlatoApp getOrganisation() {
                  return this.organisation;
            }

            public final TextView getShortDesc() {
                  return this.shortDesc;
            }


            public final void setOrganisation(PlatoApp organisation) {
                  this.organisation = organisation;
            }

            /**
             * Card background, description text and title text are styled in one call from the
             * adapter's ColorTheme.
             */
            public void applyStyles() {
                  ColorTheme theme = styler;
                  View cardView = this.card;
                  List descriptionViews = Arrays.asList(this.shortDesc);
                  Intrinsics.checkNotNullExpressionValue(descriptionViews, "Arrays.asList(shortDescription)");
                  List titleViews = Arrays.asList(this.title);
                  Intrinsics.checkNotNullExpressionValue(titleViews, "Arrays.asList(name)");
                  theme.styleCardAll(cardView, descriptionViews, titleViews);
            }

            public OrganisationViewHolder(View itemView) {
                  super(itemView);
                  Intrinsics.checkNotNullParameter(itemView, "itemView");
                  View titleView = itemView.findViewById(com.facebook.R.id.title);
                  Intrinsics.checkNotNullExpressionValue(titleView, "itemView.findViewById(R.id.title)");
                  this.title = (TextView) titleView;
                  View shortDescription = itemView.findViewById(R.id.short_desc);
                  Intrinsics.checkNotNullExpressionValue(shortDescription, "itemView.findViewById(R.id.short_desc)");
                  this.shortDesc = (TextView) shortDescription;
                  View titleCard = itemView.findViewById(R.id.title_card);
                  Intrinsics.checkNotNullExpressionValue(titleCard, "itemView.findViewById(R.id.title_card)");
                  this.titleCard = titleCard;
                  View card = itemView.findViewById(R.id.card);
                  Intrinsics.checkNotNullExpressionValue(card, "itemView.findViewById(R.id.card)");
                  this.card = card;
                  View icon = itemView.findViewById(R.id.app_icon);
                  Intrinsics.checkNotNullExpressionValue(icon, "itemView.findViewById(R.id.app_icon)");
                  this.icon = (ImageView) icon;
                  // One listener per holder, made once; it decides what to do from the
                  // organisation bound at click time, not from the position.
                  this.card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                              PlatoApp corg = OrganisationViewHolder.this.getOrganisation();
                              Intrinsics.checkNotNull(corg);
                              if (Intrinsics.areEqual(corg.getId(), "-1")) {
                                    // “创建应用”入口：通过 Workforce 功能打开新工作编辑器
                                    Feature swithFeature = level.createDatabase(context).getApp().getSecondaryFeatures().findByName("Workforce");

                                    // If the current app has no secondary feature named
                                    // "Workforce", the tap does nothing.
                                    if(swithFeature != null) {
                                      String featureId = swithFeature.getId();
                                      Intrinsics.checkNotNull(featureId);
                                      OrganisationAdapter.this.workforceFeatureId = featureId;
                                      BaseRemoteRepository<JobConfig> jobRepository = new JobsFeature(context, featureId, level);
                                      // The locally stored config is used only when its transition
                                      // is present, since startJobEditor requires a non-null
                                      // transition; otherwise the config is fetched from the
                                      // server.
                                      JobConfig configx = jobRepository.getFromRepository();
                                      if (configx != null && configx.getJobStates().getTransition() != null) {
                                        startJobEditor(configx);
                                      } else {
                                        // When fetched, the editor opens from the callback, after
                                        // the tap has returned; if the fetch fails, no editor
                                        // opens.
                                        jobRepository.fetchRemote(new LoadCallback<JobConfig>() {
                                              @Override
                                              public void onFailure(List<String> errors) {
                                              }

                                              @Override
                                              public void onSuccess(JobConfig data) {
                                                    Intrinsics.checkNotNullParameter(data, "data");
                                                    startJobEditor(data);
                                              }
                                        });
                                      }
                                    }
                              } else {
                                    PlatoApp loader = OrganisationViewHolder.this.getOrganisation();
                                    Intrinsics.checkNotNull(loader);
                                    // Each listed app carries its own Level, which is sent to
                                    // PreSplashActivity as JSON under "level" so that the splash
                                    // flow loads that app.
                                    Level appLevel = loader.getAppSource();
                                    Context context = OrganisationAdapter.this.context;
                                    Intent intent = new Intent(context, PreSplashActivity.class);
                                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                                    intentBuilder.putString("level", appLevel.toJson());
                                    intentBuilder.build();
                                    OrganisationAdapter.this.context.startActivity(intent);
                              }
                        }
                  });
                  // Called last because applyStyles reads card, title and shortDesc, which the
                  // lines above set.
                  this.applyStyles();
            }
      }
}
