/*
 * Sends analytics calls to a Segment client without blocking the caller. Each public call launches
 * a coroutine in a scope built on the default dispatcher, switches it to the provider's I/O
 * dispatcher, and hands the work to one of the Analytics*Action coroutine bodies, which call the
 * client. The client is created lazily by ClientInitializer on first use, so constructing this
 * class does no client setup. Exceptions thrown by the client are caught and logged inside each
 * action and never reach the caller.
 */
package analytics;

import android.content.Context;

import analytics2.RecoveryCallbacks;

import app.core.DispatcherProvider;

import environment.BaseEnvironment;

import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public abstract class AnalyticsBase implements RecoveryCallbacks {
    public final DispatcherProvider config;
    /**
     * CoroutineScope() adds its own Job because the default dispatcher context carries none; every
     * launch below replaces that dispatcher with the I/O one.
     */
    public final CoroutineScope scope;
    /**
     * Kotlin lazy holding the client, created by ClientInitializer on the first getValue; the
     * default lazy mode is synchronized, so concurrent actions share one instance.
     */
    public final Lazy client;

    public AnalyticsBase(Context context, BaseEnvironment environment, DispatcherProvider dispatcherProvider) {
        config = dispatcherProvider;
        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault());
        client = LazyKt.lazy(new ClientInitializer(this, context, environment));
    }

    @Override
    public void flush() {
        // Launches the flush on the provider's I/O dispatcher without waiting.
        BuildersKt.launch(scope, config.getIo(), CoroutineStart.DEFAULT, new AnalyticsFlushAction(this, null));
    }

    @Override
    public void track(String event, Map properties) {
        // The action keeps the map reference, and the map is only read when the coroutine runs on
        // the I/O dispatcher, after this method has returned.
        BuildersKt.launch(scope, config.getIo(), CoroutineStart.DEFAULT, new AnalyticsTrackAction(this, event, properties, null));
    }

    public void identify(String userId, Map traits) {
        BuildersKt.launch(scope, config.getIo(), CoroutineStart.DEFAULT, new AnalyticsIdentifyAction(this, userId, traits, null));
    }

    public void screen(String name, Map properties) {
        BuildersKt.launch(scope, config.getIo(), CoroutineStart.DEFAULT, new AnalyticsScreenAction(this, name, properties, null));
    }

    /**
     * Unchecked cast of the lazy value; the first call runs ClientInitializer on the calling
     * thread, which is usually an I/O worker inside an action.
     */
    public com.segment.analytics.Analytics getClient() {
        return (com.segment.analytics.Analytics) client.getValue();
    }
}
