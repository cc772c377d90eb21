/*
 * Reads organisations through ApiClient from the fixed "organisations" table, parsing each stored
 * JSON object into a PlatoApp. It refuses to make an empty organisation.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.api.cache.ApiClient;
import io.aida.plato.util.json.JsonParser;

import org.jetbrains.annotations.NotNull;

public final class OrganisationRepository extends ApiClient {

    public OrganisationRepository(@NotNull Context context, @NotNull Level level) {
        super(context, level);
    }

    @Override
    @NotNull
    protected String getTableName() {
        return "organisations";
    }

    @Override
    @NotNull
    public PlatoApp fromJson(@NotNull String json) {
        return new PlatoApp(JsonParser.INSTANCE.parseObject(json));
    }

    @Override
    public Object createEmpty() {
        // Always ends in the exception from createEmptyOrganisation, so the throw below is never
        // reached.
        createEmptyOrganisation();
        throw null;
    }

    @NotNull
    protected PlatoApp createEmptyOrganisation() {
        throw sneakyThrow(new IllegalAccessException("Never try to create an empty organisation"));
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception leaves unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
