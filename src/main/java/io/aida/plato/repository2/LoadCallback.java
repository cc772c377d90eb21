package io.aida.plato.repository2;

import java.util.List;

/**
 * Receives the outcome of one load, either parsed items or error messages.
 */
public abstract class LoadCallback<T> {

    /**
     * Called when an item has been loaded.
     */
    public abstract void onSuccess(T items);

    /**
     * Called when the data could not be loaded.
     * <p>
     * {@code errors} may be {@code null}.
     */
    public abstract void onFailure(List<String> errors);
}
