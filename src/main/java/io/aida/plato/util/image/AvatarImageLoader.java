package io.aida.plato.util.image;

/** The avatar loader (ImageLoader2) under the name the chat and post screens use. */
public class AvatarImageLoader extends ImageLoader2 {
}
