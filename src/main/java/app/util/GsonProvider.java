package app.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonProvider {
    public static final Gson snakeCaseGson;
    public static final Gson upperCamelGson;
    public static final Gson snakeCaseNullsGson;
    public static final GsonProvider instance = new GsonProvider();

    static {
        GsonBuilder upperCamelBuilder = new GsonBuilder();
        upperCamelBuilder.fieldNamingPolicy = FieldNamingPolicy.UPPER_CAMEL_CASE;
        upperCamelGson = upperCamelBuilder.create();
        GsonBuilder snakeCaseBuilder = new GsonBuilder();
        snakeCaseBuilder.j = true;
        snakeCaseBuilder.fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;
        snakeCaseGson = snakeCaseBuilder.create();
        GsonBuilder snakeCaseNullsBuilder = new GsonBuilder();
        snakeCaseNullsBuilder.fieldNamingPolicy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;
        snakeCaseNullsBuilder.j = true;
        snakeCaseNullsGson = snakeCaseNullsBuilder.create();
    }
}
