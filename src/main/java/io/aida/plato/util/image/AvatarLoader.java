package io.aida.plato.util.image;

/** The avatar loader (ImageLoader2) under the name the profile screens use. */
public class AvatarLoader extends ImageLoader2 {
}
