/*
 * Switches the app between test and production API back ends. setTestServer does the work: it
 * stores the choice in LocalSettings, launches a switch job on this controller's own scope, points
 * the gateway client at the environment resolved from Koin, restarts crash reporting outside debug
 * builds and logs the change. The controller serves as its own CoroutineScope through a
 * per-instance MainScope, and as its own KoinComponent through the global Koin context.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScopeKt;
import org.koin.core.component.KoinComponent;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import environment.BaseEnvironment;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import logging.LoggerFactory;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.solmelia.eru.ipc.clients.GetConsoleInfo;
import com.solmelia.eru.services.IsDebugImpl;
import com.solmelia.eru.services.LocalSettings;
import com.solmelia.eru.services.RayGunService;

import gateway.client.ApiService;
import gateway.client.GatewayClient;

import org.slf4j.Logger;

import updatecheck.FeatureFlagSource;

public final class ApiEnvironmentController implements ApiSelector, CoroutineScope, KoinComponent {
    public final ApiService apiService;
    public final LocalSettings settings;
    public final FeatureFlagSource launchDarklyService;
    public final IsDebugImpl isDebug;
    public final GetConsoleInfo consoleInfo;
    public final RayGunService raygunService;
    public final CoroutineScope scope;

    public ApiEnvironmentController(LocalSettings localSettings, ApiService apiService, RayGunService rayGunService, FeatureFlagSource launchDarklyService, IsDebugImpl isDebugImpl, GetConsoleInfo getConsoleInfo) {
        Intrinsics.checkNotNullParameter(localSettings, "settings");
        Intrinsics.checkNotNullParameter(apiService, "apiService");
        Intrinsics.checkNotNullParameter(rayGunService, "raygunService");
        Intrinsics.checkNotNullParameter(launchDarklyService, "launchDarklyService");
        Intrinsics.checkNotNullParameter(isDebugImpl, "isDebug");
        Intrinsics.checkNotNullParameter(getConsoleInfo, "consoleInfo");
        this.settings = localSettings;
        this.apiService = apiService;
        this.raygunService = rayGunService;
        this.launchDarklyService = launchDarklyService;
        this.isDebug = isDebugImpl;
        this.consoleInfo = getConsoleInfo;
        // MainScope pairs a SupervisorJob with Dispatchers.Main, so launched jobs run on the main
        // thread and one failing job does not cancel the others.
        this.scope = CoroutineScopeKt.MainScope();
    }

    @Override
    public void setTestServer(boolean useTest) {
        // Selecting the server that is already current returns here, so the job, reconfiguration,
        // crash-reporter restart and log happen only on a real change.
        if (this.settings.isTestServer() == useTest) {
            return;
        }
        // The new value is stored before any of the steps below run.
        this.settings.setTestServer(useTest);
        // With CoroutineStart.DEFAULT on the main dispatcher the job body is dispatched rather
        // than run inline, so it can run after the client below has been reconfigured. The next
        // line requires apiService to be a GatewayClient, or the cast throws.
        BuildersKt.launch(this, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, TestServerSwitchJobKt.testServerSwitchJob(this));
        ((GatewayClient) this.apiService).configure((BaseEnvironment) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BaseEnvironment.class), null, null));
        // Crash reporting is reinitialized only when isDebug reports false.
        if (!this.isDebug.get()) {
            this.raygunService.initialize();
        }
        Logger log = LoggerFactory.getLogger("Api");
        if (log != null && log.isInfoEnabled()) {
            log.info("API toggled to " + (useTest ? "Test" : "Prod"));
        }
    }

    @Override
    public Koin getKoin() {
        // Koin must already be started, or GlobalContext.get throws IllegalStateException.
        return GlobalContext.INSTANCE.get();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.scope.getCoroutineContext();
    }
}
