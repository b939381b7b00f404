/*
 * Builds one object per integer index in the same way as CoreModule: each constant fixes an index,
 * and invoke switches on it, fetching constructor arguments from the ScopeInstance passed first.
 * For indexes 0 to 9 the second argument is only cast to InstanceContext and null-checked. Indexes
 * 0 and 1 construct objects with no lookups, and index 10 takes the default branch, which hands
 * back its first argument cast to ScopeHolder.
 */
package app.di;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Context;

import app.console.UserInfoClient;

import callbacks.ErrorListener;

import com.solmelia.eru.privileged.PrivilegedCommands;
import com.solmelia.eru.services.BrainBoardUpdateFileServiceImpl;
import com.solmelia.eru.services.IsDebugImpl;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.updates.UpdateErrorServiceImpl;
import com.solmelia.eru.services.zendesk.ZenDeskServiceImpl;
import com.solmelia.shire.update.UpdateManifestImpl;

import eventloop.ScopeHolder;

import firmware.BrainboardFlasher;

import usb.UsbManager2;

import base.BaseFunction;
import base.ClassRef;

import checks.KotlinIntrinsics;

import scope.ScopeInstance;

import injection.InstanceContext;

import app.coroutines.Parameters;

import app.config.ProdEnvironment;

import features.FeatureFlags;

import analytics2.RecoveryCallbacks;

import alarms.AlarmScheduler;

import app.updates.api.NetworkHost;

import gateway.client.ApiService;

/**
 * Eleven constants share this class and its single switch, so the index alone decides what invoke
 * returns.
 */
public final class UpdateModule extends BaseFunction implements ErrorListener {
    /**
     * The constant name need not describe the result: index 0 yields a ProdEnvironment, index 3 a
     * BrainboardFlasher and index 9 a NetworkHost.
     */
    public static final UpdateModule COMPONENT_REGISTRY = new UpdateModule(0);
    public static final UpdateModule FEATURE_FLAGS = new UpdateModule(1);
    public static final UpdateModule LOCAL_SYNC = new UpdateModule(2);
    public static final UpdateModule UPDATE_ORCHESTRATOR = new UpdateModule(3);
    public static final UpdateModule UPDATE_MANIFEST = new UpdateModule(4);
    public static final UpdateModule UPDATE_ERROR = new UpdateModule(5);
    public static final UpdateModule ALARM_SCHEDULER = new UpdateModule(6);
    public static final UpdateModule BRAINBOARD_UPDATE = new UpdateModule(7);
    public static final UpdateModule ZENDESK = new UpdateModule(8);
    public static final UpdateModule DEBUG_LOGGER = new UpdateModule(9);
    /**
     * Index 10 matches no case, so FALLBACK always reaches the default branch.
     */
    public static final UpdateModule FALLBACK = new UpdateModule(10);

    public final int index;

    public UpdateModule(int index) {
        super(2);
        this.index = index;
    }

    @Override
    public Object invoke(Object $this$single, Object it) {
        Parameters it2;
        switch (this.index) {
            case 0:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new ProdEnvironment();
            case 1:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new FeatureFlags();
            case 2:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new UserInfoClient((Context) ((ScopeInstance) $this$single).get(ClassRef.of(Context.class), null, null), (LocalSettings) ((ScopeInstance) $this$single).get(ClassRef.of(LocalSettings.class), null, null));
            case 3:
                // Index 3 passes the label "$this$factory" to the null check, while every other
                // case passes "$this$single".
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$factory");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // The scope must supply both PrivilegedCommands and UsbManager2; they are looked
                // up in that order.
                return new BrainboardFlasher((PrivilegedCommands) ((ScopeInstance) $this$single).get(ClassRef.of(PrivilegedCommands.class), null, null), (UsbManager2) ((ScopeInstance) $this$single).get(ClassRef.of(UsbManager2.class), null, null));
            case 4:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new UpdateManifestImpl((DownloadManager) ((ScopeInstance) $this$single).get(ClassRef.of(DownloadManager.class), null, null), (RecoveryCallbacks) ((ScopeInstance) $this$single).get(ClassRef.of(RecoveryCallbacks.class), null, null));
            case 5:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new UpdateErrorServiceImpl((LocalSettings) ((ScopeInstance) $this$single).get(ClassRef.of(LocalSettings.class), null, null));
            case 6:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // AlarmManager and Context both come from the scope, so the caller supplies
                // neither.
                return new AlarmScheduler((AlarmManager) ((ScopeInstance) $this$single).get(ClassRef.of(AlarmManager.class), null, null), (Context) ((ScopeInstance) $this$single).get(ClassRef.of(Context.class), null, null));
            case 7:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // Uses the same UsbManager2 lookup as index 3, so both objects get whatever
                // instance the scope returns for that class.
                return new BrainBoardUpdateFileServiceImpl((UsbManager2) ((ScopeInstance) $this$single).get(ClassRef.of(UsbManager2.class), null, null));
            case 8:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                return new ZenDeskServiceImpl((ApiService) ((ScopeInstance) $this$single).get(ClassRef.of(ApiService.class), null, null));
            case 9:
                KotlinIntrinsics.requireNonNullParam((ScopeInstance) $this$single, "$this$single");
                KotlinIntrinsics.requireNonNullParam((InstanceContext) it, "it");
                // NetworkHost takes only the IsDebugImpl from the scope.
                return new NetworkHost((IsDebugImpl) ((ScopeInstance) $this$single).get(ClassRef.of(IsDebugImpl.class), null, null));
            default:
                // Unlike CoreModule's default, this one casts the first argument to ScopeHolder,
                // so any other type fails with ClassCastException. The second argument must be a
                // Parameters or null.
                ScopeHolder holder = (ScopeHolder) $this$single;
                it2 = (Parameters) it;
                return holder;
        }
    }
}
