package io.aida.plato.repository2;

import java.util.List;

/**
 * Like LoadCallback, but success also carries an index and failure carries an error code.
 */
public abstract class IndexedCallback<T> {
    /**
     * Called when all items have been loaded.
     */
    public abstract void onSuccess(int index, T items);

    /**
     * Called when the data could not be loaded.
     */
    public abstract void onFailure(int errorCode, List<String> errors);
}
