/*
 * Memoizes the JVM binary name of each Kotlin class in a static concurrent map, computing it from
 * the Java class on the first lookup.
 */
package app.reflect;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.reflect.KClass;

public abstract class ClassNameCache {
    public static final Map<KClass<?>, String> nameCache = new ConcurrentHashMap();

    public static final String getClassName(KClass<?> kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Map map = (Map) nameCache;
        Object obj = map.get(kClass);
        // Two threads that miss at the same time both compute the name and put it; the later put
        // stores an equal string.
        if (obj == null) {
            Intrinsics.checkNotNullParameter(kClass, "<this>");
            Intrinsics.checkNotNullParameter(kClass, "kClass");
            obj = JvmClassMappingKt.getJavaClass(kClass).getName();
            map.put(kClass, obj);
        }
        return (String) obj;
    }
}
