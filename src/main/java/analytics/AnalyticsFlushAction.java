/*
 * Coroutine body launched by AnalyticsBase.flush. On the I/O dispatcher it fetches the shared
 * client, creating it on first use, and asks it to flush. Any Exception is caught, logged to the
 * "Analytics" logger and passed to each registered error listener, so a failed flush never cancels
 * the scope. create and invoke follow the coroutine-lambda protocol: invoke binds a fresh copy to
 * the given continuation and runs its body once.
 */
package analytics;

import kotlin.jvm.functions.Function2;

import java.util.List;
import java.util.Iterator;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import logging.LoggerFactory;

import org.slf4j.Logger;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/* compiled from: Analytics.kt */
@DebugMetadata(l = {}, m = "invokeSuspend", c = "com.solmelia.shire.analytics.AnalyticsImpl$flush$1", f = "Analytics.kt")
public final class AnalyticsFlushAction extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final AnalyticsBase analytics;

    public AnalyticsFlushAction(AnalyticsBase analytics, Continuation continuation) {
        super(2, continuation);
        this.analytics = analytics;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AnalyticsFlushAction(analytics, continuation);
    }

    @Override
    public Object invoke(Object obj, Object continuation) {
        return ((AnalyticsFlushAction)create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure; the body never suspends, so it
        // only sees the initial Unit.
        ResultKt.throwOnFailure(obj);
        try {
            com.segment.analytics.Analytics client = analytics.getClient();
            client.flush();
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("Analytics");
            // The log line and the listener calls both sit inside this check; with no logger, or
            // with error logging off, the exception is not reported anywhere.
            if (logger != null && logger.isErrorEnabled()) {
                String concat = Intrinsics.stringPlus("Exception occured during segment flush call: ", e);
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
