/*
 * Builds and shows a small dialog that offers two actions on a user within a conversation: sending
 * them a message or removing them from the group. The single shared instance has no state of its
 * own. Each call creates a fresh Dialog and theme helper, styles the cards and labels, and tints
 * both icons with the accent colour. It then hands the tap handling to the two click listener
 * classes, passing each the dialog so they can dismiss it.
 */
package io.aida.plato.activities.chats;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.Level;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RemoveOrMessageDialog {
  /**
   * Stateless singleton; the private constructor makes this the only instance.
   */
  public static final io.aida.plato.activities.chats.RemoveOrMessageDialog instance = new io.aida.plato.activities.chats.RemoveOrMessageDialog();

  private RemoveOrMessageDialog() {
  }

  /**
   * Each call inflates a new dialog, so calling twice shows two independent dialogs.
   */
  public final void showRemoveOrMessageDialog(Context context, Level level, Conversation conversation,
      User user) {
    ColorTheme themer = new ColorTheme(context, level);
    LocalizedStringProvider localizer = new LocalizedStringProvider(context, level);
    Dialog dialog = new Dialog(context);
    dialog.setContentView(R.layout.remove_or_message);
    View container = dialog.findViewById(com.karumi.dexter.R.id.container);
    View messageCard = dialog.findViewById(R.id.message_card);
    View removeCard = dialog.findViewById(R.id.remove_card);
    ImageView messageIcon = (ImageView)dialog.findViewById(R.id.message_icon);
    ImageView removeIcon = (ImageView)dialog.findViewById(R.id.remove_icon);
    TextView message = (TextView)dialog.findViewById(com.facebook.R.id.message);
    TextView remove = (TextView)dialog.findViewById(R.id.remove);
    // Both labels are passed as the text views to style; the empty list is the third styling
    // argument.
    List list = Arrays.asList(message, remove);
    themer.styleCardAll(container, list, new ArrayList());
    // Icons are tinted at runtime with the theme's accent colour instead of using fixed-colour
    // drawables.
    removeIcon.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.delete_black_filled, themer.accentColor()));
    messageIcon.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.connect_selected, themer.accentColor()));
    message.setText(localizer.getString("chats.labels.send_message"));
    remove.setText(localizer.getString("chats.labels.remove_from_group"));
    // The remove listener needs the conversation to know which group to leave; the message
    // listener gets the card view itself so it can disable it during its request.
    removeCard.setOnClickListener(new RemoveParticipantClickListener(context, level, conversation, user, localizer, dialog));
    messageCard.setOnClickListener(new MessageClickListener(context, level, messageCard, user, dialog, localizer));
    // Listeners are attached before show(), so the cards respond from the first frame.
    dialog.show();
  }
}
