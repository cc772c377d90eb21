/*
 * Handles a tap on the message card of the remove-or-message dialog by looking up the one-to-one
 * conversation with the chosen user and opening it. The card is disabled and dimmed first. The
 * repository is then asked for the conversation tied to the user's id with entity type "user". On
 * success ConversationModalActivity is started with the level and the conversation, and the dialog
 * is dismissed. On failure a localized error toast is shown and the dialog stays open. Either way
 * the card is re-enabled and set back to full opacity.
 */
package io.aida.plato.activities.chats;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.aida.plato.Level;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.repository2.ConversationRepository;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;

import java.util.List;

final class MessageClickListener implements View.OnClickListener {
  final Context $context;
  final Level $level;
  final View $messageCard;
  final User $user;
  final Dialog $dialog;
  final LocalizedStringProvider $localizer;

  @Override
  public final void onClick(View it) {
    ConversationRepository repository = new ConversationRepository(this.$context, this.$level);
    View messageCard = this.$messageCard;
    messageCard.setEnabled(false);
    messageCard = this.$messageCard;
    // Half alpha is the visual cue that a request is pending; both callbacks reset it to 1.0, so
    // the card never stays dim after a response.
    messageCard.setAlpha(0.5F);
    // Keep the card disabled until the conversation request finishes
    repository.fetchConversationByEntity(this.$user.getId(), "user", new LoadCallback<Conversation>() {
      @Override
      public void onFailure(List<String> errors) {
        // The errors list from the repository is not shown; the user always sees the same
        // localized message.
        ToastUtils.showErrorToast(MessageClickListener.this.$context, MessageClickListener.this.$localizer.getString("global.message.error"));
        View card = MessageClickListener.this.$messageCard;
        card.setEnabled(true);
        card = MessageClickListener.this.$messageCard;
        card.setAlpha(1.0F);
      }

      @Override
      public void onSuccess(Conversation conversation) {
        Intent intent = new Intent(MessageClickListener.this.$context, ConversationModalActivity.class);
        IntentBuilder $this$run = new IntentBuilder(intent);
        $this$run.withLevel(MessageClickListener.this.$level);
        // The conversation travels as its toString() text under the key "conversation", not as a
        // parcelable object.
        $this$run.withString("conversation", conversation.toString());
        $this$run.build();
        Context context = MessageClickListener.this.$context;
        context.startActivity(intent);
        // Re-enabling here matters for the dialog case: if dismiss is ever skipped, the card is
        // still usable.
        View card = MessageClickListener.this.$messageCard;
        card.setEnabled(true);
        card = MessageClickListener.this.$messageCard;
        card.setAlpha(1.0F);
        // Dismissed only after the activity is started, and only on success.
        MessageClickListener.this.$dialog.dismiss();
      }
    });
  }

  /**
   * The constructor only stores its arguments; the listener keeps a reference to the card so it
   * can toggle its state from the async callbacks.
   */
  MessageClickListener(Context context, Level level, View messageCard, User user, Dialog dialog, LocalizedStringProvider localizer) {
    this.$context = context;
    this.$level = level;
    this.$messageCard = messageCard;
    this.$user = user;
    this.$dialog = dialog;
    this.$localizer = localizer;
  }
}
