package io.aida.plato.util.image;

import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.loader.ImageLoaderBase;
import agency.tango.android.avatarview.views.AvatarView;

/**
 * Loads a user's photo into an AvatarView with Picasso; while it loads, or when there is no
 * photo, the view shows the name's initial.
 */
public class AvatarLoader extends ImageLoaderBase {

    public AvatarLoader() {
        super();
    }

    @Override
    public void loadImage(AvatarView avatarView, AvatarPlaceholder avatarPlaceholder, String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageDrawable(avatarPlaceholder);
            return;
        }
        Picasso.get().load(Uri.parse(avatarUrl)).placeholder(avatarPlaceholder).fit().centerCrop().into(avatarView);
    }
}
