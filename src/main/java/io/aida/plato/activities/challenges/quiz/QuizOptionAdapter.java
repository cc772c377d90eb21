/*
 * Shows the answer options of one survey question in a RecyclerView and records the user's taps as
 * their stored answer for a challenge task. onBindViewHolder reads the saved submission through
 * loadAnswers and isOptionSelected, then picks each row's checked or unchecked look according to
 * the question type. Each OptionViewHolder keeps the option it was last bound to. Its click
 * handler rewrites the question's entry in the submission JSON, saves it through answerStore,
 * posts a PostEvent and calls notifyDataSetChanged, so every row is rebound against the newly
 * saved state. The tinted bitmaps and the theme helper are built once per adapter and shared by
 * all rows.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.aida.plato.Level;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.AnswerOption;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeSubmission;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ChallengeTaskRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuizOptionAdapter
  extends RecyclerView.Adapter<QuizOptionAdapter.OptionViewHolder>
{
  private Challenge challenge;
  /**
   * Used only to save and sync submissions on click; reads go through loadAnswers, which opens its
   * own repository with the same feature, challenge identity and level.
   */
  private final ChallengeTaskRepository answerStore;
  private final ChallengeTask challengeTask;
  private final Context context;
  private final ColorTheme themeHelper;
  private final LayoutInflater inflater;
  private final SurveyQuestion question;
  private final Level level;
  private final String featureId;
  /**
   * Four status icons are tinted with the theme's link color once in the constructor, so binding
   * only swaps prebuilt bitmaps: the poll pair serves open-text questions and the radio pair
   * serves rating questions.
   */
  private final Bitmap pollUncheckedBitmap;
  private final Bitmap pollCheckedBitmap;
  private final Bitmap radioUncheckedBitmap;
  private final Bitmap radioCheckedBitmap;
  
  public QuizOptionAdapter(Context context, Level level, String featureId, Challenge challenge, ChallengeTask challengeTask, SurveyQuestion question)
  {
    this.context = context;
    this.level = level;
    this.featureId = featureId;
    this.challengeTask = challengeTask;
    this.question = question;
    this.challenge = challenge;
    this.challenge = challenge;
    
    LayoutInflater inflater = LayoutInflater.from(this.context);
    this.inflater = inflater;
    this.themeHelper = new ColorTheme(this.context, this.level);
    this.answerStore = new ChallengeTaskRepository(this.context, this.featureId, challenge.getIdentity(), this.level);
    
    this.pollCheckedBitmap = ImageUtils.tint(this.context, R.drawable.poll_checked, this.themeHelper.linkColor());
    this.pollUncheckedBitmap = ImageUtils.tint(this.context, R.drawable.poll_unchecked, this.themeHelper.linkColor());
    this.radioCheckedBitmap = ImageUtils.tint(this.context, R.drawable.checked_radio, this.themeHelper.linkColor());
    this.radioUncheckedBitmap = ImageUtils.tint(this.context, R.drawable.unchecked_radio, this.themeHelper.linkColor());
  }
  
  /**
   * Returns the stored submission for this task. Every bind and every click calls this again, so
   * each sees the latest saved state rather than a cached copy.
   */
  private final ChallengeSubmission loadAnswers()
  {
    return new ChallengeTaskRepository(this.context, this.featureId, this.challenge.getIdentity(), this.level).getItem(this.challengeTask.getId());
  }
  
  /**
   * True only for a logged-in user whose stored submission lists this option's id under the
   * current question. Ids are compared with Objects.equals, so a null id matches only another
   * null. A logged-out user, or a task with nothing saved, sees every option unchecked.
   */
  private final boolean isOptionSelected(AnswerOption answerOption)
  {
    if (LoginGuard.isLoggedIn(this.context, this.level))
    {
      ChallengeSubmission answer;
      if ((answer = loadAnswers()) != null)
      {
        Iterator<String> savedOptionIds = answer.findAnswer(this.question.getId()).getOptions().iterator();
        
        while (savedOptionIds.hasNext())
        {
          String option = savedOptionIds.next();
          
          if (Objects.equals(answerOption.getId(), option)) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  @Override
  public QuizOptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false because the RecyclerView attaches the row itself.
    View view = this.inflater.inflate(R.layout.challenge_task_quiz_option_card, parent, false);
    
    return new QuizOptionAdapter.OptionViewHolder(view);
  }
  
  @Override
  public void onBindViewHolder(QuizOptionAdapter.OptionViewHolder holder, int position)
  {
    Object option = this.question.getQuestionBankOptions().get(position);
    AnswerOption answerOption = (AnswerOption)option;LinearLayout imageOption;
    
    (imageOption = (LinearLayout)holder.itemView.findViewById(ResourceIds.image_option)).setVisibility(View.GONE);
    // The divider sits at the top of each row, so it is hidden on the first row and shown on the
    // others. Both branches set visibility because holders are recycled across positions.
    if (position == 0)
    {
      View divider;
      (divider = holder.itemView.findViewById(ResourceIds.divider)).setVisibility(View.GONE);
    }
    else
    {
      View divider;
      (divider = holder.itemView.findViewById(ResourceIds.divider)).setVisibility(View.VISIBLE);
    }
    
    ((TextView)holder.itemView.findViewById(ResourceIds.title)).setText(answerOption.getOption());
    // Keeps the holder's click handler acting on the option now shown, not the one the recycled
    // holder showed before.
    holder.setOption(answerOption);
    
    if (this.question.isOpenText())
    {
      
      ((ImageView)holder.itemView.findViewById(ResourceIds.status)).setImageBitmap(this.pollUncheckedBitmap);
      
      // Open-text questions use the poll checkbox icons. The unchecked icon set just above is
      // overwritten here in either case.
      if (isOptionSelected(answerOption)) {
        
        ((ImageView)holder.itemView.findViewById(ResourceIds.status)).setImageBitmap(this.pollCheckedBitmap);
      } else {
        
        ((ImageView)holder.itemView.findViewById(ResourceIds.status)).setImageBitmap(this.pollUncheckedBitmap);
      }
    }
    else if (this.question.isRating())
    {
      
      ((ImageView)holder.itemView.findViewById(ResourceIds.status)).setImageBitmap(this.radioUncheckedBitmap);
      
      if (isOptionSelected(answerOption)) {
        
        ((ImageView)holder.itemView.findViewById(ResourceIds.status)).setImageBitmap(this.radioCheckedBitmap);
      } else {
        
        ((ImageView)holder.itemView.findViewById(ResourceIds.status)).setImageBitmap(this.radioUncheckedBitmap);
      }

    }
    else if (this.question.isMultipleChoice())
    {
      // Multiple-choice options are shown as images: the text card and the divider are hidden, the
      // image container is shown, and Picasso loads the option's image URL into it. Selection is
      // shown by the card style rather than by an icon.
      holder.itemView.findViewById(ResourceIds.divider).setVisibility(View.GONE);
      holder.itemView.findViewById(ResourceIds.card).setVisibility(View.GONE);
      holder.itemView.findViewById(ResourceIds.image_option).setVisibility(View.VISIBLE);
      Picasso.get()
              .load(answerOption.getImageUrl())
              .into((AspectImageView)holder.itemView.findViewById(ResourceIds.image));
      
      if (isOptionSelected(answerOption)) {
        
        // Selected image options get the card background, and unselected ones get the primary card
        // style.
        this.themeHelper.applyCardBackground((LinearLayout)holder.itemView.findViewById(ResourceIds.image_option));
      } else {
        
        this.themeHelper.applyPrimaryCard((LinearLayout)holder.itemView.findViewById(ResourceIds.image_option));
      }
    }
  }
  
  @Override
  public int getItemCount()
  {
    // One row per question-bank option; onBindViewHolder indexes this same list by position.
    return this.question.getQuestionBankOptions().size();
  }
  
  /**
   * Row holder whose constructor wires the click handler and applies the theme once; setOption
   * runs on every bind.
   */
  public final class OptionViewHolder extends ViewHolderBase
  {
    private AnswerOption option;
    
    public OptionViewHolder(View itemView)
    {
      super(itemView);

      itemView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          // The whole edit runs only when LoginGuard reports a logged-in user.
          LoginGuard.ifLoggedIn(QuizOptionAdapter.this.context, QuizOptionAdapter.this.level, new Action() {
            @Override
            public final void execute()
            {
              ChallengeSubmission submission = QuizOptionAdapter.this.loadAnswers();
              // Nothing stored yet for this task: start from an empty submission.
              if (submission == null)
              {
                JsonBuilder emptyBuilder = new JsonBuilder();
                emptyBuilder.put("challenge_task_id", QuizOptionAdapter.this.challengeTask.getId());
                emptyBuilder.putObject("assessment_answers", new JSONObject());
                submission = new ChallengeSubmission(emptyBuilder.build());
              }
              // A complete submission is left as it is: no save, no event and no refresh.
              if (!submission.isComplete())
              {
                JSONObject answers = submission.getAssessmentAnswers();
                // Rating and multiple-choice questions take a single option, so a tap replaces the
                // answer. Open-text questions toggle the option within a list. For any other type
                // the answers stay unchanged, yet the submission is still saved and announced
                // below.
                if (!QuizOptionAdapter.this.question.isRating() && !QuizOptionAdapter.this.question.isMultipleChoice())
                {
                  if (QuizOptionAdapter.this.question.isOpenText())
                  {
                    // Toggle this option within the already selected ones
                    List<String> selectedIds = submission.findAnswer(QuizOptionAdapter.this.question.getId()).getOptions();
                    boolean wasSelected = false;
                    JsonArrayBuilder optionsBuilder = new JsonArrayBuilder();
                    // Copies every selected id except the tapped one. For example, with [a, b]
                    // selected, tapping b gives [a] and tapping c gives [a, b, c].
                    for (String selectedId : selectedIds)
                    {
                      if (Objects.equals(selectedId, OptionViewHolder.this.getOption().getId()))
                      {
                        wasSelected = true;
                        continue;
                      }
                      optionsBuilder.add(selectedId);
                    }
                    if (!wasSelected)
                    {
                      optionsBuilder.add(OptionViewHolder.this.getOption().getId());
                    }
                    JSONArray options = optionsBuilder.build();
                    // Deselecting the last option removes the question's entry rather than storing
                    // an empty options list. For example, with [a] selected, tapping a leaves no
                    // answer for this question.
                    if (options.length() == 0)
                    {
                      answers.remove(QuizOptionAdapter.this.question.getId());
                    }
                    else
                    {
                      JsonBuilder answerBuilder = new JsonBuilder();
                      answerBuilder.put("answer_text", "");
                      answerBuilder.putArray("options", options);
                      JSONObject answer = answerBuilder.build();
                      try
                      {
                        answers.put(QuizOptionAdapter.this.question.getId(), answer);
                      }
                      catch (JSONException e)
                      {
                        // Here a JSONException is only printed, while the single-option branch
                        // below rethrows it as a RuntimeException.
                        e.printStackTrace();
                      }
                    }
                  }
                }
                else
                {
                  try
                  {
                    // Replaces any earlier answer with a one-element options list holding only the
                    // tapped id, with an empty answer_text.
                    JsonBuilder answerBuilder = new JsonBuilder();
                    answerBuilder.put("answer_text", "");
                    JsonArrayBuilder optionsBuilder = new JsonArrayBuilder();
                    optionsBuilder.add(OptionViewHolder.this.getOption().getId());
                    answerBuilder.putArray("options", optionsBuilder.build());
                    JSONObject answer = answerBuilder.build();
                    answers.put(QuizOptionAdapter.this.question.getId(), answer);
                  }
                  catch (JSONException e)
                  {
                    throw new RuntimeException(e);
                  }
                }
                // Rebuilds the submission from the task id and the edited answers object before
                // saving it.
                JsonBuilder submissionBuilder = new JsonBuilder();
                submissionBuilder.put("challenge_task_id", QuizOptionAdapter.this.challengeTask.getId());
                submissionBuilder.putObject("assessment_answers", answers);
                JSONObject submissionJson = submissionBuilder.build();
                QuizOptionAdapter.this.answerStore.saveAndSync(new ChallengeSubmission(submissionJson));
                // Posts the task's JSON text with the ChallengeTask model type on the default
                // EventBus, so subscribers can react to the saved answer.
                EventBus.getDefault()
                        .post(new PostEvent(QuizOptionAdapter.this.challengeTask.toString(), ChallengeTask.Companion.getModelType()));
                // A full refresh is needed because a single-choice tap can uncheck a different
                // row.
                QuizOptionAdapter.this.notifyDataSetChanged();
              }
            }
          });
        }
      });
      styleItemView();
    }
    
    public final AnswerOption getOption()
    {
      return this.option;
    }
    
    public final void setOption(AnswerOption option)
    {
      this.option = option;
    }
    
    /**
     * Styles the card and title with the theme, and colors the divider with the link color at 10%
     * alpha. It runs once per holder from the constructor, not on each bind.
     */
    public void styleItemView()
    {
      ((ImageView)this.itemView.findViewById(ResourceIds.status)).setAlpha(1.0F);
      QuizOptionAdapter.this.themeHelper.styleCardAll((RelativeLayout)this.itemView.findViewById(ResourceIds.card), Arrays.asList(new TextView[] { (TextView)this.itemView.findViewById(ResourceIds.title) }), new ArrayList());
      this.itemView.findViewById(ResourceIds.divider).setBackgroundColor(QuizOptionAdapter.this.themeHelper.linkColor());
      this.itemView.findViewById(ResourceIds.divider).setAlpha(0.1F);
    }
  }
}
