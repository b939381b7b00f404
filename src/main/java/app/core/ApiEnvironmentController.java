package app.core;

import app.coroutines.CoroutineContext;
import app.device.TimeoutKt;
import app.di.KoinAware;
import app.di.container.DiContainer;
import app.di.support.KoinAccess;
import app.environment.BaseEnvironment;
import app.eventloop.CoroutineScope;
import app.functions.ClassRef;
import app.lang.KotlinIntrinsics;
import app.logging.LogRegistry;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.services.IsDebugImpl;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.RayGunService;

import gateway.client.ApiService;
import gateway.client.GatewayClient;

import org.slf4j.Logger;

import updatecheck.UpdateDefaults;

/**
 * Switches the API between the test and production servers and owns a coroutine scope for the
 * related background work.
 */
public final class ApiEnvironmentController implements ConsoleRepository, CoroutineScope, KoinAware {
    public final ApiService apiService;
    public final LocalSettings settings;
    public final UpdateDefaults launchDarklyService;
    public final IsDebugImpl isDebug;
    public final GetConsoleInfo consoleInfo;
    public final RayGunService raygunService;
    public final CoroutineScope scope;

    /**
     * Every dependency must be non-null, and a null one fails right away and is reported under its
     * parameter name.
     */
    public ApiEnvironmentController(LocalSettings localSettings, ApiService apiService, RayGunService rayGunService, UpdateDefaults updateDefaults, IsDebugImpl isDebugImpl, GetConsoleInfo getConsoleInfo) {
        KotlinIntrinsics.requireParam(localSettings, "settings");
        KotlinIntrinsics.requireParam(apiService, "apiService");
        KotlinIntrinsics.requireParam(rayGunService, "raygunService");
        KotlinIntrinsics.requireParam(updateDefaults, "launchDarklyService");
        KotlinIntrinsics.requireParam(isDebugImpl, "isDebug");
        KotlinIntrinsics.requireParam(getConsoleInfo, "consoleInfo");
        this.settings = localSettings;
        this.apiService = apiService;
        this.raygunService = rayGunService;
        this.launchDarklyService = updateDefaults;
        this.isDebug = isDebugImpl;
        this.consoleInfo = getConsoleInfo;
        // Each controller gets its own scope, and getCoroutineContext exposes it.
        this.scope = TimeoutKt.createDefaultScope();
    }

    public void toggleTestServer(boolean z) {
        // Asking for the mode already in effect does nothing, so repeated calls neither relaunch
        // the job nor reconfigure the client.
        if (this.settings.isTestServer() == z) {
            return;
        }
        // The setting is persisted before the steps below, which run only after it has changed.
        this.settings.setTestServer(z);
        // The environment is looked up in the root scope on each toggle rather than cached, and
        // apiService must be a GatewayClient or the cast throws.
        kotlinx.coroutines.a_2.e(this, null, null, new TestServerSwitchJob(this, null), 3, null);
        ((GatewayClient) this.apiService).configure((BaseEnvironment) getKoin().scopeRegistry.rootScope.get(ClassRef.kotlinClass(BaseEnvironment.class), null, null));
        // Crash reporting is re-initialized only outside debug builds.
        if (!this.isDebug.get()) {
            this.raygunService.initialize();
        }
        // Nothing is logged when no logger exists or when info logging is off.
        Logger log = LogRegistry.getLogger("Api");
        if (log != null && log.isInfoEnabled()) {
            log.info(KotlinIntrinsics.concat("API toggled to ", z ? "Test" : "Prod"));
        }
    }

    @Override
    public DiContainer getKoin() {
        return KoinAccess.koinOf(this);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }
}
