package analytics;

import functions.ErrorListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.coroutines.Continuation;

import coroutineutil.CoroutineUtils;

import intrinsics.KotlinIntrinsics;

import logging.LoggerFactory;

import org.slf4j.Logger;

import base.Unit;

import util.Utils;

import suspend.DebugMetadata;
import suspend.SuspendLambda;

/* compiled from: Analytics.kt */
@DebugMetadata(l = {}, m = "invokeSuspend", c = "com.solmelia.shire.analytics.AnalyticsImpl$track$1", f = "Analytics.kt")
public final class AnalyticsTrackAction extends SuspendLambda implements ErrorListener
{
    // Coroutine body for a track call; failures are logged and swallowed.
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
        // Each launch gets a fresh instance carrying the same event and properties.
        return new AnalyticsTrackAction(analytics, event, properties, continuation);
    }

    @Override
    public Object invoke(Object obj, Object continuation) {
        return ((AnalyticsTrackAction)create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure result passed in on resume.
        CoroutineUtils.throwOnFailure(obj);
        try {
            // Properties are converted before the call; a conversion failure is caught below as
            // well.
            analytics.getClient().g(event, Utils.toProperties(properties), null);
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("Analytics");
            if (logger != null && logger.isErrorEnabled()) {
                String concat = KotlinIntrinsics.concat("Exception occured during segment track call: ", e);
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
