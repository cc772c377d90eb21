/*
 * Resolves the session a questions screen was opened for when no session came with its arguments.
 * After a successful load it looks up the fragment's stored session id, and a match is stored on
 * the fragment and starts the questions loading. A failed load or a missing session finishes the
 * hosting activity, if the fragment is still attached to one.
 */
package io.aida.plato.activities.agenda;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import io.aida.plato.models.Session;
import io.aida.plato.models.SessionList;
import io.aida.plato.repository2.FragmentCallback;

public final class SessionLookupCallback extends FragmentCallback<SessionList> {
    final QuestionsFragment owner;

    SessionLookupCallback(Fragment fragment, QuestionsFragment owner) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    protected void onResult(boolean resultOK, SessionList sessions) {
        Activity activity;
        // Only the success branch reads sessions; both failure paths close the screen instead of
        // leaving it without a session.
        if (resultOK) {
            Session session = sessions.findSession(QuestionsFragment.getSessionId(this.owner));
            if (session != null) {
                QuestionsFragment.setSession(this.owner, session);
                QuestionsFragment.initQuestionsService(this.owner);
            } else {
                activity = this.owner.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        } else {
            activity = this.owner.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
