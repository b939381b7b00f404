/*
 * Builds and sends one analytics event as a coroutine body. invokeSuspend fills a property map in
 * three steps: console details first, then the caller's extras, then an optional message. It then
 * passes the map with the event name to AnalyticsReporter.trackEvent. A failure while reading
 * console details is logged to the Analytics logger and its error listeners, and the event is
 * still sent. create copies the captured reporter, extras, message and event name into a new
 * instance bound to the given continuation, and invoke runs that instance with Unit.
 */
package analytics2;

import app.console.AttachedMachineInfo;
import app.console.MinimumConsoleInfo;
import org.slf4j.Logger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import logging.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/* compiled from: EruAnalytics.kt */
@DebugMetadata(c = "com.solmelia.eru.analytics.EruAnalyticsImpl$postUpdateEvent$1", f = "EruAnalytics.kt", l = {}, m = "invokeSuspend")
public final class PostUpdateEventAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $eventName;
    public final SortedMap<String, ? extends Object> $extras;
    public final String $message;
    public final AnalyticsReporter this$0;

    @Override
    public Object invoke(Object obj, Object obj2) {
        // The first argument goes to create, which ignores it; only the continuation in obj2 is
        // used.
        return ((PostUpdateEventAction) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when the resumed result holds a failure, before any map is built.
        ResultKt.throwOnFailure(obj);
        // Insertion order is kept, and a later put with an existing key replaces the earlier
        // value.
        Map map = new LinkedHashMap();
        AnalyticsReporter analyticsReporter = this.this$0;
        String str = this.$eventName;
        String str2 = this.$message;
        SortedMap<String, ? extends Object> sortedMap = this.$extras;
        try {
            MinimumConsoleInfo minimumConsoleInfoValue = (MinimumConsoleInfo) analyticsReporter.lazyConsoleInfo.getValue();
            // With a known software number, the three machine fields are added only when
            // machineInfo is non-null; otherwise no IsStandalone key is set. Without a known
            // number, only IsStandalone set to True is added.
            if (analyticsReporter.localSettings.getHaveKnownSoftwareNumber()) {
                AttachedMachineInfo attachedMachineInfo = minimumConsoleInfoValue.machineInfo;
                if (attachedMachineInfo != null) {
                    // Joins version and build with a dot, for example version 4 and build 17 give
                    // "4.17".
                    map.put("BrainboardVersion", attachedMachineInfo.masterLibraryVersion + "." + attachedMachineInfo.masterLibraryBuild);
                    map.put("firmwareVersion", attachedMachineInfo.firmwareVersion);
                    map.put("IsStandalone", "False");
                }
            } else {
                map.put("IsStandalone", "True");
            }
        } catch (Throwable th) {
            // Any Throwable from the lazy console value or the settings lands here. Console fields
            // put before the failure stay in the map.
            Logger logger = LoggerFactory.getLogger("Analytics");
            // The error and the listener calls happen only when the logger exists and error
            // logging is enabled.
            if (logger != null && logger.isErrorEnabled()) {
                logger.error("Error getting console info while posting update event: " + th.getMessage(), th);
                // forward the same error to every registered log listener
                for (Function2 listener : LoggerFactory.errorListeners) {
                    listener.invoke("Error getting console info while posting update event: " + th.getMessage(), th);
                }
            }
        }
        // Extras are copied after the console fields, so an extra keyed IsStandalone replaces the
        // console value.
        for (Map.Entry<String, ? extends Object> entry : sortedMap.entrySet()) {
            String key2 = entry.getKey().toString();
            Object value = entry.getValue();
            map.put(key2, value);
        }
        // An empty or whitespace-only message is left out. A non-blank one replaces any extra
        // keyed message.
        if (!StringsKt.isBlank(str2)) {
            map.put("message", str2);
        }
        analyticsReporter.trackEvent(str, map);
        return Unit.INSTANCE;
    }

    // Arguments arrive as reporter, extras, message, event name; create passes them back in the
    // same order.
    public PostUpdateEventAction(AnalyticsReporter analyticsReporter, SortedMap<String, ? extends Object> sortedMap, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.this$0 = analyticsReporter;
        this.$extras = sortedMap;
        this.$message = str;
        this.$eventName = str2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PostUpdateEventAction(this.this$0, this.$extras, this.$message, this.$eventName, continuation);
    }
}
