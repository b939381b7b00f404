/*
 * Coroutine body launched by AnalyticsBase.screen. On the I/O dispatcher it converts the property
 * map with Utils.toProperties and records a screen view with the shared client, leaving the
 * category null. An Exception from the conversion or the client is caught, logged to the
 * "Analytics" logger and passed to each registered error listener. create and invoke follow the
 * coroutine-lambda protocol: invoke binds a fresh copy to the given continuation and runs its body
 * once.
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
@DebugMetadata(l = {}, m = "invokeSuspend", c = "com.solmelia.shire.analytics.AnalyticsImpl$screen$1", f = "Analytics.kt")
public final class AnalyticsScreenAction extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final AnalyticsBase analytics;
    public final String name;
    public final Map properties;

    public AnalyticsScreenAction(AnalyticsBase analytics, String name, Map properties, Continuation continuation) {
        super(2, continuation);
        this.analytics = analytics;
        this.name = name;
        this.properties = properties;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AnalyticsScreenAction(analytics, name, properties, continuation);
    }

    @Override
    public Object invoke(Object obj, Object continuation) {
        return ((AnalyticsScreenAction)create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result; the body has no suspension points.
        ResultKt.throwOnFailure(obj);
        try {
            // Arguments are category, name, properties and options; category and options are null.
            analytics.getClient().screen(null, name, Utils.toProperties(properties), null);
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("Analytics");
            // Listeners are notified only when the logger exists and error logging is enabled.
            if (logger != null && logger.isErrorEnabled()) {
                String concat = Intrinsics.stringPlus("Exception occured during segment screen call: ", e);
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
