/*
 * Holds twelve stateless function objects, ZERO through ELEVEN, that share one two-argument invoke
 * and pick their behaviour from the $arity value given at construction. Selectors 0 to 9 are Koin
 * definition bodies: each receives the resolving scope and the parameters holder, checks that both
 * are non-null, and builds one service, pulling its constructor arguments from the scope by class.
 * Selector 10 is a fold step that joins coroutine context elements into a comma-separated string.
 * Any other selector returns its first argument unchanged.
 */
package app.di;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.view.WindowManager;

import function.ErrorListener;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.ipc.clients.GetTVTunerVersion;
import com.solmelia.eru.privileged.PrivilegedCommands;
import com.solmelia.eru.services.AdbLogServiceImpl;
import com.solmelia.eru.services.DisplayMetricsServiceImpl;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.RayGunService;
import com.solmelia.eru.services.RayGunServiceImpl;
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverterImpl;
import com.solmelia.shire.update.UpdateListener;

import runtime.BaseFunction;
import runtime.ClassRef;

import intrinsics.KotlinIntrinsics;

import app.deviceadmin.DeviceInfoProvider;

import gateway.client.GatewayClient;

import core.DeviceInfoSource;

import environment.BaseEnvironment;

import updatecheck.ConsoleUpdateInfo;
import updatecheck.PlatformVersionProvider;

import usb.UsbManager2;

import firmware.BrainboardFlasher2;

import app.config.TestEnvironment;

import app.threading.ThreadState;

import app.coroutines.CoroutineContextElement;

import system.SystemPropertiesProvider;

import hardware.HardwareInfoProvider;

import scope.ScopeInstance;

import parameter.ParametersHolder;

public final class DefinitionLambda extends BaseFunction implements ErrorListener {
    /**
     * One shared instance per selector value; the class keeps no state beyond $arity, so each
     * instance can be reused across registrations.
     */
    public static final DefinitionLambda ZERO = new DefinitionLambda(0);
    public static final DefinitionLambda ONE = new DefinitionLambda(1);
    public static final DefinitionLambda TWO = new DefinitionLambda(2);
    public static final DefinitionLambda THREE = new DefinitionLambda(3);
    public static final DefinitionLambda FOUR = new DefinitionLambda(4);
    public static final DefinitionLambda FIVE = new DefinitionLambda(5);
    public static final DefinitionLambda SIX = new DefinitionLambda(6);
    public static final DefinitionLambda SEVEN = new DefinitionLambda(7);
    public static final DefinitionLambda EIGHT = new DefinitionLambda(8);
    public static final DefinitionLambda NINE = new DefinitionLambda(9);
    public static final DefinitionLambda TEN = new DefinitionLambda(10);
    public static final DefinitionLambda ELEVEN = new DefinitionLambda(11);
    /**
     * Selects the switch branch in invoke; it is not the function's parameter count, which
     * super(2) fixes at two.
     */
    public final int $arity;

    public DefinitionLambda(int i) {
        super(2);
        this.$arity = i;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        // Values outside 0 to 10, including ELEVEN's 11, fall to the default branch.
        switch (this.$arity) {
            case 0: {
                ScopeInstance scope = (ScopeInstance) arg0;
                // These checks throw before anything is constructed if the scope or the parameters
                // holder is null; branches 0 to 9 do nothing else with the holder.
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new TestEnvironment();
            }
            case 1: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new HardwareInfoProvider();
            }
            case 2: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // Resolves five dependencies from the same scope by class, in argument order, each
                // with no qualifier and no parameters (the two null arguments).
                return new DeviceInfoProvider((PrivilegedCommands) scope.get(ClassRef.toKClass(PrivilegedCommands.class), null, null), (GetConsoleInfo) scope.get(ClassRef.toKClass(GetConsoleInfo.class), null, null), (DeviceInfoSource) scope.get(ClassRef.toKClass(DeviceInfoSource.class), null, null), (UsbManager2) scope.get(ClassRef.toKClass(UsbManager2.class), null, null), (GetTVTunerVersion) scope.get(ClassRef.toKClass(GetTVTunerVersion.class), null, null));
            }
            case 3: {
                ScopeInstance scope = (ScopeInstance) arg0;
                // Unlike its neighbours, this branch carries the factory receiver label, so it is
                // the body of a factory definition rather than a single.
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$factory");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new BrainboardFlasher2((Context) scope.get(ClassRef.toKClass(Context.class), null, null), (PrivilegedCommands) scope.get(ClassRef.toKClass(PrivilegedCommands.class), null, null), (UsbManager2) scope.get(ClassRef.toKClass(UsbManager2.class), null, null));
            }
            case 4: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // The two false flags and the trailing 12 are literal constants; only the
                // BaseEnvironment and the RayGunService come from the scope.
                return new GatewayClient((BaseEnvironment) scope.get(ClassRef.toKClass(BaseEnvironment.class), null, null), (RayGunService) scope.get(ClassRef.toKClass(RayGunService.class), null, null), false, false, 12);
            }
            case 5: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new LegacyUpdatingConverterImpl((LocalSettings) scope.get(ClassRef.toKClass(LocalSettings.class), null, null), (UpdateListener) scope.get(ClassRef.toKClass(UpdateListener.class), null, null), (DownloadManager) scope.get(ClassRef.toKClass(DownloadManager.class), null, null));
            }
            case 6: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // ConsoleUpdateInfo, DeviceInfoSource and PlatformVersionProvider are looked up
                // from the scope, not constructed here, so they need definitions of their own in
                // the loaded modules.
                return new RayGunServiceImpl((LocalSettings) scope.get(ClassRef.toKClass(LocalSettings.class), null, null), (ConsoleUpdateInfo) scope.get(ClassRef.toKClass(ConsoleUpdateInfo.class), null, null), (DeviceInfoSource) scope.get(ClassRef.toKClass(DeviceInfoSource.class), null, null), (PlatformVersionProvider) scope.get(ClassRef.toKClass(PlatformVersionProvider.class), null, null), (Application) scope.get(ClassRef.toKClass(Application.class), null, null));
            }
            case 7: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new SystemPropertiesProvider();
            }
            case 8: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new AdbLogServiceImpl();
            }
            case 9: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                return new DisplayMetricsServiceImpl((WindowManager) scope.get(ClassRef.toKClass(WindowManager.class), null, null));
            }
            case 10: {
                // Fold step over context elements: acc is the text built so far and element is the
                // next item to append.
                String acc = (String) arg0;
                CoroutineContextElement element = (CoroutineContextElement) arg1;
                KotlinIntrinsics.checkNotNullParameter(acc, "acc");
                KotlinIntrinsics.checkNotNullParameter(element, "element");
                // An empty accumulator marks the first element, so no leading separator is
                // written. Example: folding A then B from an empty string gives "A" and then "A,
                // B".
                if (acc.length() == 0) {
                    return element.toString();
                }
                return acc + ", " + element;
            }
            default: {
                // Ignores the element and returns the state as it is. Unlike the other branches,
                // neither argument is null-checked, so a null state comes back as null.
                ThreadState state = (ThreadState) arg0;
                CoroutineContextElement element = (CoroutineContextElement) arg1;
                return state;
            }
        }
    }
}
