package analytics;

import android.content.Context;

import coroutineutil.CoroutineUtils;

import dispatch.DispatcherImpl;
import dispatch.DispatcherProvider;

import dispatchers.DispatcherLoader;

import environment.BaseEnvironment;

import coroutines.CoroutineScope;
import coroutines.DispatcherHolder;

import base.Lazy;

import scopes.ScopeFactory;

public abstract class AnalyticsBase implements Analytics {
    public final DispatcherProvider config;
    public final CoroutineScope scope;
    public final Lazy client;

    public AnalyticsBase(Context context, BaseEnvironment environment, DispatcherProvider dispatcherProvider) {
        config = dispatcherProvider;
        // Unused read; it only makes sure DispatcherHolder is initialised first.
        DispatcherHolder dispatchers = DispatcherHolder.INSTANCE;
        // The scope uses the loaded dispatcher, while flush launches on the provider's dispatcher.
        scope = ScopeFactory.createScope(DispatcherLoader.dispatcher);
        // The client is built on first getClient call, so construction failures surface inside the
        // actions' try blocks.
        client = CoroutineUtils.lazy(new ClientInitializer(this, context, environment));
    }

    @Override
    public void flush() {
        // Launches the flush without waiting; config must be a DispatcherImpl or this cast fails.
        kotlinx.coroutines.a_2.e(scope, ((DispatcherImpl) config).dispatcher, null, new AnalyticsFlushAction(this, null), 2, null);
    }

    public com.segment.analytics.g_2 getClient() {
        return (com.segment.analytics.g_2) client.getValue();
    }
}
