/*
 * Pages through a challenge task's questions, creating one QuizQuestionFragment per question. Each
 * fragment gets its arguments serialized into a Bundle. Each created fragment is remembered by
 * position so that getFragment can return it later. The page count is read once from the task at
 * construction.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.Level;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import java.util.ArrayList;

public final class QuizPagerAdapter
  extends FragmentStatePagerAdapter
{
  private final io.aida.plato.models.Challenge challenge;
  private final io.aida.plato.models.ChallengeTask challengeTask;
  /**
   * Fixed at construction. getItem indexes challengeTask.getQuestions() with the requested
   * position, so that list needs at least this many entries.
   */
  private final int fragmentCount;
  private final ArrayList<QuizQuestionFragment> fragments;
  private final io.aida.plato.Level level;
  private final String featureId;
  
  public QuizPagerAdapter(FragmentManager fm, Level level, Context context, String featureId, Challenge challenge, ChallengeTask challengeTask)
  {
    super(fm);
    
    this.level = level;
    this.featureId = featureId;
    this.challenge = challenge;
    this.challengeTask = challengeTask;
    this.fragments = new ArrayList<>();
    
    this.challengeTask.getQuestions();
    this.fragmentCount = this.challengeTask.getQuestionCount();
  }
  
  @Override
  public int getCount()
  {
    return this.fragmentCount;
  }
  
  public final QuizQuestionFragment getFragment(int position)
  {
    // A position at or past the list's current size throws IndexOutOfBoundsException, because only
    // getItem grows the list.
    Object fragment = this.fragments.get(position);
    return (QuizQuestionFragment) fragment;
  }
  
  @Override
  public Fragment getItem(int position)
  {
    QuizQuestionFragment fragment = new QuizQuestionFragment();
    Bundle bundle = new Bundle();
    
    // The level, task and challenge travel as JSON strings and the question as its id, so the
    // fragment rebuilds its own objects from these arguments.
    bundle.putString("level", this.level.toJson());
    bundle.putString("challenge_task", this.challengeTask.toString());
    bundle.putString("challenge", this.challenge.toString());
    String questionId = this.challengeTask.getQuestions().get(position).getId();
    
    bundle.putString("question_id", questionId);
    bundle.putString("feature_id", this.featureId);
    bundle.putInt("position", position);
    
    fragment.setArguments(bundle);
    // Called after setArguments, so the bundle is already attached when loading starts.
    fragment.loadContent();
    // The list is padded with empty slots up to position, so pages may be created in any order
    // and a recreated page replaces its earlier entry. getFragment returns null for a slot not
    // yet created here.
    while (this.fragments.size() <= position) {
      this.fragments.add(null);
    }
    this.fragments.set(position, fragment);
    return fragment;
  }
}
