/*
 * Lists the answers given to one feedback topic. Each card reuses the tab_section_card layout,
 * with the question in its title view and the answer in its content view. Holders are themed once,
 * when they are created. Binding only sets the two texts from the QuestionAnswer at that position.
 */
package io.aida.plato.activities.feedback.feedback_providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.models.QuestionAnswerList;
import io.aida.plato.models.QuestionAnswer;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import kotlin.collections.CollectionsKt;

/**
 * The answers given to one feedback topic: each question with its answer underneath.
 */
public final class FeedbackQuestionAnswersAdapter extends RecyclerView.Adapter<FeedbackQuestionAnswersAdapter.AnswerViewHolder> {

    private final QuestionAnswerList answers;
    private final LayoutInflater inflater;
    private final ColorTheme cardHelper;

    public FeedbackQuestionAnswersAdapter(Context context, QuestionAnswerList answers, Level level) {
        this.answers = answers;
        this.inflater = LayoutInflater.from(context);
        // Built once per adapter, and every holder uses it when it is created.
        this.cardHelper = new ColorTheme(context, level);
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The FAQ and forum lists use the same card layout, but here the content view stays
        // visible to hold the answer.
        View view = inflater.inflate(R.layout.tab_section_card, parent, false);
        return new AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // position goes straight into the list. getItemCount reports the same list's size, so
        // every bound position is in range.
        QuestionAnswer answer = answers.get(position);
        holder.questionView.setText(answer.getQuestion());
        holder.answerView.setText(answer.getAnswer());
    }

    public final class AnswerViewHolder extends ViewHolderBase {
        final TextView questionView;
        final TextView answerView;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.title);
            answerView = itemView.findViewById(R.id.content);
            // Styled once per holder; binding only swaps the texts.
            cardHelper.styleCardAll(itemView, CollectionsKt.listOf(answerView), CollectionsKt.listOf(questionView));
        }
    }
}
