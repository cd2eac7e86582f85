/*
 * Builds a new Gson on each call that skips final, transient and static fields when reading and
 * writing objects.
 */
package csu.org.dependency.volley;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

public class GsonHelper {
    public static Gson getGson() {
        return new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create();
    }
}
