package app.reflect;

import runtime.KotlinIntrinsics;

import util.CoroutineUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.reflect.KClass;

/**
 * Maps each KClass to its Java binary class name, computed once per class and reused. Two threads
 * missing at once may both compute the name, but both store the same string.
 */
public abstract class ClassNameCache {
    public static final Map<KClass<?>, String> nameCache = new ConcurrentHashMap();

    public static final String getClassName(KClass<?> kClass) {
        KotlinIntrinsics.checkParameterNotNull(kClass, "<this>");
        Map map = (Map) nameCache;
        Object obj = map.get(kClass);
        if (obj == null) {
            KotlinIntrinsics.checkParameterNotNull(kClass, "<this>");
            KotlinIntrinsics.checkParameterNotNull(kClass, "kClass");
            // getName gives the binary form, so a nested class reads as "Outer$Inner".
            obj = CoroutineUtils.getJavaClass(kClass).getName();
            map.put(kClass, obj);
        }
        return (String) obj;
    }
}
