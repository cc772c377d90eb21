// Stand-in for avatar-view, agency.tango.android.avatarview (not served by any registry here): only the members this app calls.
package agency.tango.android.avatarview.loader;

import agency.tango.android.avatarview.AvatarPlaceholder;
import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

/**
 * Base of avatar loaders: loading by url and name makes the name's placeholder and hands it to
 * the subclass's loadImage(view, placeholder, url).
 */
public abstract class ImageLoaderBase implements IImageLoader {
    private final String defaultPlaceholderString;

    public ImageLoaderBase() {
        this(AvatarPlaceholder.DEFAULT_PLACEHOLDER_STRING);
    }

    public ImageLoaderBase(String defaultPlaceholderString) {
        this.defaultPlaceholderString = defaultPlaceholderString;
    }

    @Override
    public void loadImage(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, new AvatarPlaceholder(name, defaultPlaceholderString), avatarUrl);
    }
}
