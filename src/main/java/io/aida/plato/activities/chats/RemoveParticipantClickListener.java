/*
 * Removes a user from a conversation when the remove card of the remove-or-message dialog is
 * tapped. The click sends the conversation id and user to the conversation repository. On success
 * it shows a localized confirmation toast, posts a ParticipantRemovedEvent on the default EventBus
 * and dismisses the dialog. On failure it shows a localized error toast and leaves the dialog
 * open.
 */
package io.aida.plato.activities.chats;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import io.aida.plato.Level;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.ToastUtils;

import java.util.List;

final class RemoveParticipantClickListener implements View.OnClickListener {
  /**
   * All fields are set once by the constructor and read from the async callback.
   */
  final Context $context;
  final Level $level;
  final Conversation $conversation;
  final User $user;
  final LocalizedStringProvider $localizer;
  final Dialog $dialog;

  /**
   * A new repository is created on every tap, and nothing stops repeated taps from sending several
   * removal requests.
   */
  @Override
  public final void onClick(View it) {
    (new ConversationRepository(this.$context, this.$level)).removeParticipant(this.$conversation.getId(), this.$user, new LoadCallback<Conversation>() {
      @Override
      public void onSuccess(Conversation data) {
        ToastUtils.showInfoToast(RemoveParticipantClickListener.this.$context, RemoveParticipantClickListener.this.$localizer.getString("chat.new_group.participants_removed_success"));
        // Let other screens know the participant has left the conversation
        de.greenrobot.event.EventBus.getDefault().post(new ParticipantRemovedEvent(RemoveParticipantClickListener.this.$conversation.getId(), RemoveParticipantClickListener.this.$user.getId()));
        // Dismissal happens only after the event is posted, and only on success; on failure the
        // dialog remains so the user can tap again.
        RemoveParticipantClickListener.this.$dialog.dismiss();
      }

      @Override
      public void onFailure(List<String> errors) {
        // The errors list is not used; a fixed localized message is shown instead.
        ToastUtils.showErrorToast(RemoveParticipantClickListener.this.$context, RemoveParticipantClickListener.this.$localizer.getString("chat.new_group.participants_removed_error"));
      }
    });
  }

  /**
   * The constructor only stores its arguments.
   */
  RemoveParticipantClickListener(Context context, Level level, Conversation conversation, User user, LocalizedStringProvider localizer, Dialog dialog) {
    this.$context = context;
    this.$level = level;
    this.$conversation = conversation;
    this.$user = user;
    this.$localizer = localizer;
    this.$dialog = dialog;
  }
}
