package io.aida.plato.repository.storage;

/**
 * A locally kept document: load gives it parsed, save replaces it with new JSON text.
 */
public interface BaseStorage<T> {

    T load();

    void save(String json);
}
