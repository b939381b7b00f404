/*
 * Builds three Gson instances once in the static block: one mapping fields to upper camel case,
 * two to snake case, of which only the last writes null fields.
 */
package app.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonProvider {
    public static final Gson snakeCaseGson;
    public static final Gson upperCamelGson;
    public static final Gson snakeCaseNullsGson;
    /**
     * Created before the static block runs, so the Gson fields are still null during its
     * construction.
     */
    public static final GsonProvider instance = new GsonProvider();

    static {
        GsonBuilder upperCamelBuilder = new GsonBuilder();
        upperCamelBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // With this policy a field fooBar is written as "FooBar".
        upperCamelGson = upperCamelBuilder.create();
        GsonBuilder snakeCaseBuilder = new GsonBuilder();
        // snakeCaseBuilder.j = true: an obfuscated private GsonBuilder flag that cannot be recovered; by its name this Gson does not serialize nulls
        snakeCaseBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // A field fooBar is written as "foo_bar".
        snakeCaseGson = snakeCaseBuilder.create();
        GsonBuilder snakeCaseNullsBuilder = new GsonBuilder();
        snakeCaseNullsBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        // Writes null fields as JSON null instead of leaving them out.
        snakeCaseNullsBuilder.serializeNulls();
        snakeCaseNullsGson = snakeCaseNullsBuilder.create();
    }
}
