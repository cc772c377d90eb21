package io.aida.plato.util.image;

/** The avatar loader (PicassoAvatarLoader) under the name the profile screens use. */
public class AvatarLoader extends PicassoAvatarLoader {
}
