package analytics;

import functions.ErrorListener;

import com.segment.analytics.x_2;

import java.util.ArrayList;
import java.util.Iterator;

import app.coroutines.Continuation;

import coroutineutil.CoroutineUtils;

import intrinsics.KotlinIntrinsics;

import logging.LoggerFactory;

import org.slf4j.Logger;

import base.Unit;

import suspend.DebugMetadata;
import suspend.SuspendLambda;

/* compiled from: Analytics.kt */
@DebugMetadata(l = {}, m = "invokeSuspend", c = "com.solmelia.shire.analytics.AnalyticsImpl$flush$1", f = "Analytics.kt")
public final class AnalyticsFlushAction extends SuspendLambda implements ErrorListener
{
    // Coroutine body for a flush; any failure is logged and swallowed so the caller never sees it.
    public final AnalyticsBase analytics;

    public AnalyticsFlushAction(AnalyticsBase analytics, Continuation continuation) {
        // Arity 2 matches invoke taking a receiver and a continuation.
        super(2, continuation);
        this.analytics = analytics;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each launch gets a fresh instance bound to the new continuation; the receiver argument
        // is ignored.
        return new AnalyticsFlushAction(analytics, continuation);
    }

    @Override
    public Object invoke(Object obj, Object continuation) {
        return ((AnalyticsFlushAction)create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine resumed with a failure result before any work is done.
        CoroutineUtils.throwOnFailure(obj);
        try {
            com.segment.analytics.g_2 client = analytics.getClient();
            x_2 clientListener = x_2.a;
            com.segment.analytics.a_2 task = new com.segment.analytics.a_2(client, clientListener, 1);
            // The flush task is only submitted to the client's executor, so this returns before
            // the flush completes and later errors are not caught here.
            client.t.submit(task);
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("Analytics");
            if (logger != null && logger.isErrorEnabled()) {
                String concat = KotlinIntrinsics.concat("Exception occured during segment flush call: ", e);
                logger.error(concat, e);
                Iterator<ErrorListener> it = ((ArrayList<ErrorListener>) LoggerFactory.listeners).iterator();
                while (it.hasNext()) {
                    it.next().invoke(concat, e);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
