package io.aida.plato.ui.base.strings;

/** Built-in texts of the screens by key; null when the key has none. */
public interface StringProvider {
    String getString(String key);
}
