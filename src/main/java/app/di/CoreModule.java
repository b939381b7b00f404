/*
 * Builds one object per integer index: each public constant fixes an index, and invoke switches on
 * it to construct that object, pulling every constructor argument out of the ScopeInstance given
 * as the first argument. For indexes 0 to 10 the second argument is only cast to InstanceContext
 * and null-checked, and it never feeds a constructor. Each lookup calls get with a ClassRef for
 * the wanted class and two nulls, then casts the result, so the scope must be able to supply every
 * class a case asks for. Indexes 0, 1 and 9 need no lookups, and index 11 falls through to the
 * default branch.
 */
package app.di;

import android.app.DownloadManager;
import android.content.Context;

import callbacks.ErrorListener;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.privileged.PrivilegedCommands;
import com.solmelia.eru.services.BuildInfoImpl;
import com.solmelia.eru.services.ConsoleHelpServiceImpl;
import com.solmelia.eru.services.IsDebugImpl;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.RayGunService;
import com.solmelia.eru.services.TabletConfigurationService;
import com.solmelia.eru.services.TimerService;
import com.solmelia.eru.services.UsbStickService;
import com.solmelia.eru.services.aws.S3FileService;
import com.solmelia.eru.services.jira.JiraServiceImpl;
import com.solmelia.eru.services.raygun.RaygunCrashLogUploadServiceImpl;
import com.solmelia.shire.update.UpdateListener;

import base.BaseFunction;
import base.ClassRef;

import checks.KotlinIntrinsics;

import scope.ScopeInstance;

import injection.InstanceContext;

import app.coroutines.Parameters;

import app.console.GetConsoleStateImpl;

import app.core.ApiEnvironmentController;
import app.core.DeviceBuildInfo;
import app.core.DeviceInfoSource;
import app.core.DispatcherProvider;

import app.config.TestEnvironment;

import app.sysupdate.SystemUpdateInstaller;

import gateway.client.ApiService;

import updatecheck.ConsoleUpdateInfo;
import updatecheck.PlatformVersionProvider;
import updatecheck.UpdateChecker;
import updatecheck.UpdateDefaults;

import analytics2.TestAnalyticsReporter;

import updaterepo.FallbackUpdateRepo;
import updaterepo.UpdateDataSource;

/**
 * One class serves all twelve constants through the single switch in invoke, so adding a builder
 * means a new constant with an unused index plus a matching case.
 */
public final class CoreModule extends BaseFunction implements ErrorListener {
    /**
     * Read the case for an index to learn what a constant yields; for example REMOTE_SETTINGS
     * (index 3) yields a TestAnalyticsReporter and UPDATE_SERVICE (index 6) yields an
     * UpdateDataSource.
     */
    public static final CoreModule BUILD_INFO = new CoreModule(0);
    public static final CoreModule DEVICE_INFO = new CoreModule(1);
    public static final CoreModule CONSOLE_STORAGE = new CoreModule(2);
    public static final CoreModule REMOTE_SETTINGS = new CoreModule(3);
    public static final CoreModule SETTINGS_FACTORY = new CoreModule(4);
    public static final CoreModule UPDATE_REPO_FACTORY = new CoreModule(5);
    public static final CoreModule UPDATE_SERVICE = new CoreModule(6);
    public static final CoreModule CONSOLE_HELP = new CoreModule(7);
    public static final CoreModule JIRA = new CoreModule(8);
    public static final CoreModule TIMER = new CoreModule(9);
    public static final CoreModule RAYGUN_UPLOAD = new CoreModule(10);
    /**
     * Index 11 matches no case, so PASSTHROUGH always takes the default branch.
     */
    public static final CoreModule PASSTHROUGH = new CoreModule(11);

    /**
     * Chooses the case in invoke; it is set once in the constructor and never changes.
     */
    public final int index;

    /**
     * The constructor accepts any int, and any index outside 0 to 10 ends in the default branch.
     */
    public CoreModule(int index) {
        super(2);
        this.index = index;
    }

    @Override
    public Object invoke(Object $this$single, Object it) {
        Parameters it2;
        switch (this.index) {
            case 0:
                // The cast runs before the check, so a first argument of another type fails with
                // ClassCastException. The string is only the label handed to the null check.
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new BuildInfoImpl();
            case 1:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new DeviceBuildInfo();
            case 2:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // The Context comes from the scope, not from the caller, so the scope must be able
                // to provide one.
                return new GetConsoleStateImpl((Context) ((ScopeInstance) $this$single).get(ClassRef.of(Context.class), null, null));
            case 3:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // Index 3 builds a TestAnalyticsReporter from eight scope lookups, given in the
                // order of its constructor parameters.
                return new TestAnalyticsReporter((Context) ((ScopeInstance) $this$single).get(ClassRef.of(Context.class), null, null), (TestEnvironment) ((ScopeInstance) $this$single).get(ClassRef.of(TestEnvironment.class), null, null), (LocalSettings) ((ScopeInstance) $this$single).get(ClassRef.of(LocalSettings.class), null, null), (GetConsoleInfo) ((ScopeInstance) $this$single).get(ClassRef.of(GetConsoleInfo.class), null, null), (DeviceInfoSource) ((ScopeInstance) $this$single).get(ClassRef.of(DeviceInfoSource.class), null, null), (ConsoleUpdateInfo) ((ScopeInstance) $this$single).get(ClassRef.of(ConsoleUpdateInfo.class), null, null), (PlatformVersionProvider) ((ScopeInstance) $this$single).get(ClassRef.of(PlatformVersionProvider.class), null, null), (DispatcherProvider) ((ScopeInstance) $this$single).get(ClassRef.of(DispatcherProvider.class), null, null));
            case 4:
                // This case, like index 6, passes the label "$this$factory" rather than
                // "$this$single"; only the label differs.
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$factory");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new ApiEnvironmentController((LocalSettings) ((ScopeInstance) $this$single).get(ClassRef.of(LocalSettings.class), null, null), (ApiService) ((ScopeInstance) $this$single).get(ClassRef.of(ApiService.class), null, null), (RayGunService) ((ScopeInstance) $this$single).get(ClassRef.of(RayGunService.class), null, null), (UpdateDefaults) ((ScopeInstance) $this$single).get(ClassRef.of(UpdateDefaults.class), null, null), (IsDebugImpl) ((ScopeInstance) $this$single).get(ClassRef.of(IsDebugImpl.class), null, null), (GetConsoleInfo) ((ScopeInstance) $this$single).get(ClassRef.of(GetConsoleInfo.class), null, null));
            case 5:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // Java evaluates arguments left to right, so the six lookups run in constructor
                // order, and if one fails, the lookups before it have already run.
                return new UpdateChecker((PlatformVersionProvider) ((ScopeInstance) $this$single).get(ClassRef.of(PlatformVersionProvider.class), null, null), (UpdateListener) ((ScopeInstance) $this$single).get(ClassRef.of(UpdateListener.class), null, null), (LocalSettings) ((ScopeInstance) $this$single).get(ClassRef.of(LocalSettings.class), null, null), (TabletConfigurationService) ((ScopeInstance) $this$single).get(ClassRef.of(TabletConfigurationService.class), null, null), (GetConsoleInfo) ((ScopeInstance) $this$single).get(ClassRef.of(GetConsoleInfo.class), null, null), (UsbStickService) ((ScopeInstance) $this$single).get(ClassRef.of(UsbStickService.class), null, null));
            case 6:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$factory");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // Only one of the two lookups runs: when hasABUpdateEnabled returns true the scope
                // supplies SystemUpdateInstaller, otherwise FallbackUpdateRepo. The other class is
                // never resolved, and both results must be usable as UpdateDataSource.
                return ((PrivilegedCommands) ((ScopeInstance) $this$single).get(ClassRef.of(PrivilegedCommands.class), null, null)).hasABUpdateEnabled() ? (UpdateDataSource) ((ScopeInstance) $this$single).get(ClassRef.of(SystemUpdateInstaller.class), null, null) : (UpdateDataSource) ((ScopeInstance) $this$single).get(ClassRef.of(FallbackUpdateRepo.class), null, null);
            case 7:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // Four lookups, ending with the Context, in the order of the constructor's
                // parameters.
                return new ConsoleHelpServiceImpl((UpdateListener) ((ScopeInstance) $this$single).get(ClassRef.of(UpdateListener.class), null, null), (LocalSettings) ((ScopeInstance) $this$single).get(ClassRef.of(LocalSettings.class), null, null), (DownloadManager) ((ScopeInstance) $this$single).get(ClassRef.of(DownloadManager.class), null, null), (Context) ((ScopeInstance) $this$single).get(ClassRef.of(Context.class), null, null));
            case 8:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new JiraServiceImpl((ApiService) ((ScopeInstance) $this$single).get(ClassRef.of(ApiService.class), null, null));
            case 9:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new TimerService();
            case 10:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // Needs S3FileService, LocalSettings and DispatcherProvider from the scope, taken
                // in that order.
                return new RaygunCrashLogUploadServiceImpl((S3FileService) ((ScopeInstance) $this$single).get(ClassRef.of(S3FileService.class), null, null), (LocalSettings) ((ScopeInstance) $this$single).get(ClassRef.of(LocalSettings.class), null, null), (DispatcherProvider) ((ScopeInstance) $this$single).get(ClassRef.of(DispatcherProvider.class), null, null));
            default:
                // The second argument must be a Parameters or null for this cast to succeed, and
                // the first argument is returned unchanged.
                it2 = (Parameters) it;
                return $this$single;
        }
    }
}
