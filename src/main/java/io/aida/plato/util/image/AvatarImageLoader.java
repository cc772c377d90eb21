package io.aida.plato.util.image;

/** The avatar loader (PicassoAvatarLoader) under the name the chat and post screens use. */
public class AvatarImageLoader extends PicassoAvatarLoader {
}
