// Stand-in for avatar-view, agency.tango.android.avatarview (not served by any registry here): only the members this app calls.
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public interface IImageLoader {
    void loadImage(AvatarView avatarView, AvatarPlaceholder avatarPlaceholder, String avatarUrl);

    void loadImage(AvatarView avatarView, String avatarUrl, String name);
}
