package io.aida.plato.util.image;

import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.loader.ImageLoaderBase;
import agency.tango.android.avatarview.views.AvatarView;

/**
 * Loads a user's photo into an AvatarView with Picasso; while it loads, or when there is no
 * photo, the view shows the name's initial. The screens call it as loadImage, load, loadAvatar
 * or b.
 */
public class PicassoAvatarLoader extends ImageLoaderBase {

    public PicassoAvatarLoader() {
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

    public void load(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, avatarUrl, name);
    }

    public void loadAvatar(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, avatarUrl, name);
    }

    public void b(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, avatarUrl, name);
    }
}
