/*
 * Eager singleton holding the constant key name "class", set in the static initializer and
 * returned by getTypeKey.
 */
package io.aida.plato.models;

public final class TypeKeys {
    public static final TypeKeys INSTANCE;
    public static final String typeKey;

    private TypeKeys() {
    }

    static {
        TypeKeys tk = new TypeKeys();
        INSTANCE = tk;
        typeKey = "class";
    }

    public final String getTypeKey() {
        return typeKey;
    }
}
