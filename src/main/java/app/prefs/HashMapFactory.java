/*
 * Zero-argument function that returns a new, empty HashMap on each call. EditorWrapper passes the
 * shared INSTANCE to LazyKt.lazy to build its pending map.
 */
package app.prefs;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HashMapFactory extends Lambda implements Function0 {
    public static final HashMapFactory INSTANCE = new HashMapFactory();

    public HashMapFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new HashMap();
    }
}
