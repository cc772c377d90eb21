package io.aida.plato.data.loader;

import java.util.List;
import java.util.Map;

import io.aida.plato.repository2.LoadCallback;

/**
 * A source of pages of items: a page is asked for with before/after cursors, an optional search
 * text and extra query parameters (arrayParams become key[]=value). Implementations override one
 * of the names (fetchPage, fetch, load, loadItems); the others lead to it.
 */
public interface CategoryRepository<T> {

    default void fetchPage(String before, String after, String search, Map<String, String> params,
                           Map<String, ? extends List<String>> arrayParams, LoadCallback<T> callback) {
        fetch(before, after, search, params, arrayParams, callback);
    }

    default void fetch(String before, String after, String search, Map<String, String> params,
                       Map<String, ? extends List<String>> arrayParams, LoadCallback<T> callback) {
        load(before, after, search, params, arrayParams, callback);
    }

    default void load(String before, String after, String search, Map<String, String> params,
                      Map<String, ? extends List<String>> arrayParams, LoadCallback<T> callback) {
        loadItems(before, after, search, params, arrayParams, callback);
    }

    default void loadItems(String before, String after, String search, Map<String, String> params,
                           Map<String, ? extends List<String>> arrayParams, LoadCallback<T> callback) {
        fetchPage(before, after, search, params, arrayParams, callback);
    }
}
