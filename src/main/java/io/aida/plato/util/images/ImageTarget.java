package io.aida.plato.util.images;

import com.squareup.picasso.Target;

/** A Picasso target written in place (subclasses handle loaded, failed and prepare). */
public abstract class ImageTarget implements Target {
}
