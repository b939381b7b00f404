/*
 * Groups twelve stateless function objects, ZERO through ELEVEN, whose shared invoke branches on
 * the $arity selector fixed at construction. Selectors 0 to 9 are Koin definition bodies that take
 * the resolving scope and a parameters holder and return a service. Most build it from
 * dependencies fetched from the scope by class, while the factory branches 3 and 5 hand back other
 * bindings at lookup time. Selector 10 is a fold step that adds one coroutine context element to
 * an accumulated context. Any other selector rethrows a file-walk IOException unchanged.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.storage.StorageManager;

import time.Date;
import time.DateTime;
import time.DefaultClock;
import time.TimeOfDay;
import time.TimeSpan;
import time.Timestamp;
import time.UtcOffset;

import chrono.TimeSource;

import modules.MathUtils;

import function.ErrorListener;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.ipc.clients.GetUserInfo;
import com.solmelia.eru.services.AdbLogService;
import com.solmelia.eru.services.DisplayMetricsService;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.SendLogServiceImpl;
import com.solmelia.eru.services.UsbStickServiceImpl;
import com.solmelia.eru.services.aws.S3FileService;
import com.solmelia.eru.services.aws.S3FileServiceImpl;
import com.solmelia.eru.services.jira.JiraService;
import com.solmelia.eru.services.zendesk.ZendeskService;

import intrinsics.KotlinIntrinsics;
import runtime.BaseFunction;
import runtime.ClassRef;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import updatecheck.ConsoleUpdateInfo;
import updatecheck.PlatformVersionProvider;
import updatecheck.UpdateInfoManager;

import firmware.BrainboardFlasher;
import firmware.BrainboardFlasher2;
import firmware.FirmwareUpdater;

import app.config.ProdEnvironment;

import analytics2.RecoveryCallbacks;
import analytics2.ProdAnalyticsReporter;



import app.coroutines.CoroutineContext;
import app.coroutines.CoroutineContextElement;
import app.coroutines.CombinedContext;
import app.coroutines.EmptyCoroutineContext;
import app.coroutines.ContinuationInterceptor;
import app.coroutines.ContinuationInterceptorKey;

import collections.CollectionUtils;

import util.CoroutineUtils;

import install.InstallController;

import deviceinfo.DeviceInfoSourceImpl;

import transfer.TransferConfig;

import gateway.client.ApiService;

import core.DispatcherProvider;
import core.DispatcherImpl;
import core.DeviceInfoSource;

import scope.ScopeInstance;

import parameter.ParametersHolder;

public final class ServiceDefinitionDispatcher extends BaseFunction implements ErrorListener {
    /**
     * One reusable instance per selector value; the class holds nothing but $arity.
     */
    public static final ServiceDefinitionDispatcher ZERO = new ServiceDefinitionDispatcher(0);
    public static final ServiceDefinitionDispatcher ONE = new ServiceDefinitionDispatcher(1);
    public static final ServiceDefinitionDispatcher TWO = new ServiceDefinitionDispatcher(2);
    public static final ServiceDefinitionDispatcher THREE = new ServiceDefinitionDispatcher(3);
    public static final ServiceDefinitionDispatcher FOUR = new ServiceDefinitionDispatcher(4);
    public static final ServiceDefinitionDispatcher FIVE = new ServiceDefinitionDispatcher(5);
    public static final ServiceDefinitionDispatcher SIX = new ServiceDefinitionDispatcher(6);
    public static final ServiceDefinitionDispatcher SEVEN = new ServiceDefinitionDispatcher(7);
    public static final ServiceDefinitionDispatcher EIGHT = new ServiceDefinitionDispatcher(8);
    public static final ServiceDefinitionDispatcher NINE = new ServiceDefinitionDispatcher(9);
    public static final ServiceDefinitionDispatcher TEN = new ServiceDefinitionDispatcher(10);
    public static final ServiceDefinitionDispatcher ELEVEN = new ServiceDefinitionDispatcher(11);
    /**
     * Branch selector for invoke, not a parameter count; super(2) fixes the function's arity at
     * two.
     */
    public final int $arity;

    public ServiceDefinitionDispatcher(int i) {
        super(2);
        this.$arity = i;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.$arity) {
            case 0: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // now supplies the start point of the delay, while instant plus the zone offset
                // decides which local date counts as today.
                DateTime now = DateTime.now();
                TimeSource source = TimeSource.systemDefault();
                Timestamp instant = source.instant();
                // Adding the offset in force at this instant turns UTC epoch seconds into local
                // seconds. floorDiv by 86400 then gives the local epoch day, rounding down so
                // times before the epoch still land on the right day. The system default source
                // must be a DefaultClock for this cast to succeed.
                UtcOffset offset = ((DefaultClock) source).zone.rules().offsetAt(instant);
                // First run at 03:00 on the next day, then every 24 hours.
                TimeSpan initialDelay = TimeSpan.between(now, DateTime.of(Date.ofEpochDay(MathUtils.floorDiv(instant.seconds + offset.totalSeconds, 86400L)).plusDays(1L), TimeOfDay.MIDNIGHT).plusHours(3L));
                // 24 * 3600 = 86400 seconds, one day. multiplyExact would throw on overflow
                // instead of wrapping, which these constants cannot reach.
                TimeSpan period = TimeSpan.ofSeconds(MathUtils.multiplyExact(24L, 3600), 0);
                // Example: at 22:30 local time the target is the next day at 03:00, so the delay
                // is 4 h 30 min. At 01:00 local time the delay is 26 h, because the target is
                // still the following day even though today's 03:00 lies ahead.
                return new InstallController(initialDelay, period);
            }
            case 1: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new DeviceInfoSourceImpl((Context) scope.get(ClassRef.toKClass(Context.class), null, null), (LocalSettings) scope.get(ClassRef.toKClass(LocalSettings.class), null, null));
            }
            case 2: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // ProdEnvironment is resolved by its concrete class, not through the
                // BaseEnvironment binding, so this reporter gets the production environment
                // whichever server is selected.
                return new ProdAnalyticsReporter((Context) scope.get(ClassRef.toKClass(Context.class), null, null), (ProdEnvironment) scope.get(ClassRef.toKClass(ProdEnvironment.class), null, null), (LocalSettings) scope.get(ClassRef.toKClass(LocalSettings.class), null, null), (GetConsoleInfo) scope.get(ClassRef.toKClass(GetConsoleInfo.class), null, null), (DeviceInfoSource) scope.get(ClassRef.toKClass(DeviceInfoSource.class), null, null), (ConsoleUpdateInfo) scope.get(ClassRef.toKClass(ConsoleUpdateInfo.class), null, null), (PlatformVersionProvider) scope.get(ClassRef.toKClass(PlatformVersionProvider.class), null, null), (DispatcherProvider) scope.get(ClassRef.toKClass(DispatcherProvider.class), null, null));
            }
            case 3: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$factory");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // Returns whatever the scope currently binds to RecoveryCallbacks. As a factory
                // body it runs again on each request instead of keeping the first result.
                return (RecoveryCallbacks) scope.get(ClassRef.toKClass(RecoveryCallbacks.class), null, null);
            }
            case 4: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new UpdateInfoManager();
            }
            case 5: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$factory");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                UsbManager usbManager = (UsbManager) scope.get(ClassRef.toKClass(UsbManager.class), null, null);
                Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
                KotlinIntrinsics.checkNotNullExpressionValue(deviceList, "usbManager.deviceList");
                // Keeps only the entries that isBrainboardUsb accepts. A LinkedHashMap preserves
                // the device list's iteration order, so firstOrNull below picks the first match in
                // that order.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
                    UsbDevice it = entry.getValue();
                    KotlinIntrinsics.checkNotNullExpressionValue(it, "it");
                    if (CoroutineUtils.isBrainboardUsb(it)) {
                        linkedHashMap.put(entry.getKey(), entry.getValue());
                    }
                }
                UsbDevice usbDevice = (UsbDevice) CollectionUtils.firstOrNull(linkedHashMap.values());
                // No matching device, or a first match that isBootloaderUsb rejects, selects
                // BrainboardFlasher; only a first match that isBootloaderUsb accepts selects
                // BrainboardFlasher2. Later matches are never inspected, and since this is a
                // factory the USB device list is read again on each lookup.
                return (usbDevice == null || !CoroutineUtils.isBootloaderUsb(usbDevice)) ? (FirmwareUpdater) scope.get(ClassRef.toKClass(BrainboardFlasher.class), null, null) : (FirmwareUpdater) scope.get(ClassRef.toKClass(BrainboardFlasher2.class), null, null);
            }
            case 6: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new UsbStickServiceImpl((StorageManager) scope.get(ClassRef.toKClass(StorageManager.class), null, null));
            }
            case 7: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new S3FileServiceImpl((ApiService) scope.get(ClassRef.toKClass(ApiService.class), null, null), (TransferConfig) scope.get(ClassRef.toKClass(TransferConfig.class), null, null), (ConsoleUpdateInfo) scope.get(ClassRef.toKClass(ConsoleUpdateInfo.class), null, null), (LocalSettings) scope.get(ClassRef.toKClass(LocalSettings.class), null, null));
            }
            case 8: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // Builds the log sender from ten dependencies looked up by class, in argument
                // order, each time this body runs.
                return new SendLogServiceImpl((S3FileService) scope.get(ClassRef.toKClass(S3FileService.class), null, null), (JiraService) scope.get(ClassRef.toKClass(JiraService.class), null, null), (ZendeskService) scope.get(ClassRef.toKClass(ZendeskService.class), null, null), (AdbLogService) scope.get(ClassRef.toKClass(AdbLogService.class), null, null), (LocalSettings) scope.get(ClassRef.toKClass(LocalSettings.class), null, null), (PlatformVersionProvider) scope.get(ClassRef.toKClass(PlatformVersionProvider.class), null, null), (DisplayMetricsService) scope.get(ClassRef.toKClass(DisplayMetricsService.class), null, null), (DeviceInfoSource) scope.get(ClassRef.toKClass(DeviceInfoSource.class), null, null), (GetUserInfo) scope.get(ClassRef.toKClass(GetUserInfo.class), null, null), (Application) scope.get(ClassRef.toKClass(Application.class), null, null));
            }
            case 9: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new DispatcherImpl();
            }
            case 10: {
                // An element whose key is already present in acc replaces the earlier one, because
                // minusKey removes that key before the element is added back.
                CoroutineContext acc = (CoroutineContext) arg0;
                CoroutineContextElement element = (CoroutineContextElement) arg1;
                CoroutineContext coroutineContext2 = element;
                KotlinIntrinsics.checkNotNullParameter(acc, "acc");
                KotlinIntrinsics.checkNotNullParameter(coroutineContext2, "element");
                CoroutineContext minusKey = acc.minusKey(element.getKey());
                // If nothing else remains, the element alone is the result, so a single element is
                // never wrapped in a CombinedContext.
                if (minusKey == EmptyCoroutineContext.INSTANCE) {
                    return coroutineContext2;
                }
                int interceptorId = ContinuationInterceptor.ID;
                ContinuationInterceptorKey key = ContinuationInterceptorKey.INSTANCE;
                // Keep the interceptor as the outermost element of the combined context.
                ContinuationInterceptor continuationInterceptor = (ContinuationInterceptor) minusKey.get(key);
                // Without an interceptor, the element is simply appended after the remaining
                // context.
                if (continuationInterceptor == null) {
                    return new CombinedContext(minusKey, element);
                }
                CoroutineContext minusKey2 = minusKey.minusKey(key);
                return minusKey2 == EmptyCoroutineContext.INSTANCE ? new CombinedContext(coroutineContext2, continuationInterceptor) : new CombinedContext(new CombinedContext(minusKey2, element), continuationInterceptor);
            }
            default: {
                // Selector 11, or any value outside 0 to 10. The file is ignored and the original
                // IOException propagates, without the FileVisitTerminatedException wrapping that
                // FileErrorHandler uses.
                File file = (File) arg0;
                IOException exception = (IOException) arg1;
                KotlinIntrinsics.checkNotNullParameter(file, "<anonymous parameter 0>");
                KotlinIntrinsics.checkNotNullParameter(exception, "exception");
                throw sneakyThrow(exception);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast performs no check, so the Throwable is thrown as given. The method never
        // returns; its return type only lets callers write throw before the call.
        throw (T) thrown;
    }
}
