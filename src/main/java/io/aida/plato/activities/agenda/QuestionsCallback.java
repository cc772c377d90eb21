/*
 * Fills the questions list once the question service finishes loading. It stores the loaded
 * questions on the fragment and builds a QuestionsAdapter from the fragment's level and feature id
 * and the session. It then attaches that adapter, wrapped, to the list with a linear layout and
 * hides the progress indicator. Each call replaces the previous adapter.
 */
package io.aida.plato.activities.agenda;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.models.QuestionList;
import io.aida.plato.models.Session;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.FragmentCallback;

import java.util.Objects;

public final class QuestionsCallback extends FragmentCallback<QuestionList> {
    final Session session;
    final QuestionsFragment owner;

    QuestionsCallback(Session session, Fragment fragment, QuestionsFragment owner) {
        super(fragment);
        this.session = session;
        this.owner = owner;
    }

    @Override
    public void onResult(boolean resultOK, QuestionList data) {
        // resultOK is not consulted; the list is built from whatever data arrives.
        final FragmentActivity activity = this.owner.getActivity();
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        // Stored before the adapter is built, since the adapter takes the list back through
        // getQuestions.
        QuestionsFragment.setQuestions(this.owner, data);
        QuestionsFragment.setAdapter(this.owner, new QuestionsAdapter(this.owner.requireActivity(),
                QuestionsFragment.getLevel(this.owner), QuestionsFragment.getFeatureId(this.owner),
                QuestionsFragment.getQuestions(this.owner), this.session));
        RecyclerView list = (RecyclerView) this.owner.getViewById(R.id.list);
        list.setLayoutManager(mLayoutManager);
        ((RecyclerView) this.owner.getViewById(R.id.list)).setHasFixedSize(true);
        list = (RecyclerView) this.owner.getViewById(R.id.list);
        QuestionsFragment fragment = this.owner;
        // Read back from the fragment; requireNonNull holds because setAdapter ran just above.
        QuestionsAdapter adapter = QuestionsFragment.getAdapter(fragment);
        Objects.requireNonNull(adapter);

        list.setAdapter(fragment.wrapAdapter(adapter));
        // The progress indicator fades only after the adapter is attached.
        QuestionsFragment.refreshListAfterLoad(this.owner);
    }
}
