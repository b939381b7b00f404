/*
 * Coroutine body launched by AnalyticsBase.identify. On the I/O dispatcher it copies the given
 * trait map into a Segment Traits object and identifies the user with it through the shared
 * client. A failure while copying or sending is caught, logged to the "Analytics" logger and
 * passed to each registered error listener, so the launching scope never sees it. create and
 * invoke follow the coroutine-lambda protocol: invoke binds a fresh copy to the given continuation
 * and runs its body once.
 */
package analytics;

import kotlin.jvm.functions.Function2;

import com.segment.analytics.Traits;

import java.util.List;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import logging.LoggerFactory;

import org.slf4j.Logger;

import kotlin.Unit;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/* compiled from: Analytics.kt */
@DebugMetadata(l = {}, m = "invokeSuspend", c = "com.solmelia.shire.analytics.AnalyticsImpl$identify$1", f = "Analytics.kt")
public final class AnalyticsIdentifyAction extends SuspendLambda implements Function2<Object, Object, Object>
{
    public final AnalyticsBase analytics;
    public final String userId;
    public final Map traits;

    public AnalyticsIdentifyAction(AnalyticsBase analytics, String id, Map traits, Continuation continuation) {
        super(2, continuation);
        this.analytics = analytics;
        userId = id;
        this.traits = traits;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AnalyticsIdentifyAction(analytics, userId, traits, continuation);
    }

    @Override
    public Object invoke(Object obj, Object continuation) {
        return ((AnalyticsIdentifyAction)create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failed resume result; only the initial Unit reaches this body, since it never
        // suspends.
        ResultKt.throwOnFailure(obj);
        try {
            com.segment.analytics.Analytics client = analytics.getClient();
            Traits traitValues = new Traits();
            // Keys must be Strings or the cast throws ClassCastException. A null map throws
            // NullPointerException. Both are caught below, and identify is then not sent.
            for (Map.Entry entry : (Set<Map.Entry>) traits.entrySet()) {
                traitValues.put((String) entry.getKey(), entry.getValue());
            }
            // The options argument is null, so no per-call options are passed.
            client.identify(userId, traitValues, null);
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("Analytics");
            if (logger != null && logger.isErrorEnabled()) {
                String concat = Intrinsics.stringPlus("Exception occured during segment identify call: ", e);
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
