/*
 * Coroutine body launched by AnalyticsBase.track. On the I/O dispatcher it converts the property
 * map with Utils.toProperties and sends the named event through the shared client with no options.
 * An Exception from the conversion or the client is caught, logged to the "Analytics" logger and
 * passed to each registered error listener, so the launching scope is never cancelled by it.
 * create and invoke follow the coroutine-lambda protocol: invoke binds a fresh copy to the given
 * continuation and runs its body once.
 */
package analytics;

import kotlin.jvm.functions.Function2;

import java.util.List;
import java.util.Iterator;
import java.util.Map;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import logging.LoggerFactory;

import org.slf4j.Logger;

import kotlin.Unit;

import util.Utils;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/* compiled from: Analytics.kt */
@DebugMetadata(l = {}, m = "invokeSuspend", c = "com.solmelia.shire.analytics.AnalyticsImpl$track$1", f = "Analytics.kt")
public final class AnalyticsTrackAction extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final AnalyticsBase analytics;
    public final String event;
    public final Map properties;

    public AnalyticsTrackAction(AnalyticsBase analytics, String eventName, Map properties, Continuation continuation) {
        super(2, continuation);
        this.analytics = analytics;
        event = eventName;
        this.properties = properties;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AnalyticsTrackAction(analytics, event, properties, continuation);
    }

    @Override
    public Object invoke(Object obj, Object continuation) {
        return ((AnalyticsTrackAction)create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result; this body never suspends.
        ResultKt.throwOnFailure(obj);
        try {
            // Third argument null: no per-call options.
            analytics.getClient().track(event, Utils.toProperties(properties), null);
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("Analytics");
            // The log line and the listener calls both depend on this check.
            if (logger != null && logger.isErrorEnabled()) {
                String concat = Intrinsics.stringPlus("Exception occured during segment track call: ", e);
                logger.error(concat, e);
                Iterator<Function2<String, Throwable, Unit>> it = LoggerFactory.errorListeners.iterator();
                while (it.hasNext()) {
                    it.next().invoke(concat, e);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
