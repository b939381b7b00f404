/*
 * Creates androidx.startup Initializer components on demand and caches each successful result
 * against its class. getInstance builds one shared instance lazily, with double-checked locking on
 * LOCK. Under the same lock, initialize makes the Initializer through its no-argument constructor,
 * first initializes any listed dependency that is not yet cached, and then calls create with the
 * application context. The initializing set passed in holds the classes under construction, so a
 * dependency cycle is reported rather than recursing without end.
 */
package app.startup;

import android.content.Context;
import android.os.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

public final class ComponentInitializer {

    public static final Object LOCK = new Object();

    /**
     * The field is volatile so that a thread passing the first, unlocked null check sees a fully
     * constructed instance.
     */
    public static volatile ComponentInitializer instance = null;

    public final Context appContext;

    public final Set<Class<? extends Initializer<?>>> initializing;
    public final Map<Class<? extends Initializer<?>>, Object> components;

    /**
     * The context is used only on the first successful call; later calls ignore it and return the
     * cached instance.
     */
    public static ComponentInitializer getInstance(final Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }

        return instance;
    }

    public ComponentInitializer(final Context context) {
        // Keeps the application context rather than the given one, so every component is created
        // with the same long-lived context.
        this.appContext = context.getApplicationContext();
        this.initializing = new HashSet<>();
        this.components = new HashMap<>();
    }

    public Object initialize(
            final Class<? extends Initializer<?>> type,
            final Set<Class<? extends Initializer<?>>> initializing)  {
        synchronized (LOCK) {
            final boolean traceEnabled = androidx.tracing.Trace.isEnabled();
            try {
                if (traceEnabled) {
                    Trace.beginSection(type.getSimpleName());
                }

                // Trace for A depending on B, and B depending on A: initialize(A) adds A, the
                // nested initialize(B) adds B, then the nested initialize(A) finds A in the set
                // and throws here.
                if (initializing.contains(type)) {
                    throw new IllegalStateException(
                            String.format("Cannot initialize %s. Cycle detected.", type.getName()));
                }

                final Object component;
                if (!components.containsKey(type)) {
                    initializing.add(type);

                    try {
                        final Initializer<?> typedComponent = type.getDeclaredConstructor().newInstance();

                        final List<? extends Class<? extends Initializer<?>>> dependencies = typedComponent.dependencies();

                        if (!dependencies.isEmpty()) {
                            for (final Class<? extends Initializer<?>> dependency : dependencies) {
                                if (!components.containsKey(dependency)) {
                                    // The nested call takes LOCK again while already holding it;
                                    // Java monitors are reentrant, so this does not deadlock.
                                    initialize(dependency, initializing);
                                }
                            }
                        }

                        // The type is removed from the set and cached only after create returns,
                        // so a failed create leaves nothing in components.
                        component = typedComponent.create(appContext);
                        initializing.remove(type);
                        components.put(type, component);
                    } catch (final Throwable throwable) {
                        // Wraps any Throwable, including a cycle error thrown by a nested call, so
                        // that error reaches the caller inside StartupException, wrapped once by
                        // each level it passes through.
                        throw new StartupException(throwable);
                    }
                } else {
                    component = components.get(type);
                }

                return component;
            } finally {
                Trace.endSection();
            }
        }
    }
}
