package app.di;

import com.solmelia.eru.app.App;

import java.util.List;
import java.util.Map;

import lang.Unit;

import function.SingleArgListener;

import intrinsics.KotlinIntrinsics;

import runtime.BaseFunction;

import koin.KoinApplication;
import log.KoinLogger;
import log.LogLevel;

import dsl.KoinAccess;

import context.ContextDefinition;

import loader.ModuleLoader;

import timing.Timing;

import modules.ModuleProvider;

/**
 * Startup block that registers the Android context and then loads the app's module list into Koin.
 */
public final class AppStartup extends BaseFunction implements SingleArgListener {
    public final App app;

    public AppStartup(App app) {
        super(1);
        this.app = app;
    }

    @Override
    public final Object invoke(Object obj) {
        KoinApplication $this$startKoin = (KoinApplication) obj;
        KotlinIntrinsics.checkNotNullParameter($this$startKoin, "$this$startKoin");
        App app = this.app;
        KotlinIntrinsics.checkNotNullParameter($this$startKoin, "<this>");
        KotlinIntrinsics.checkNotNullParameter(app, "androidContext");
        KoinLogger logger = $this$startKoin.koin.logger;
        LogLevel level = LogLevel.INFO;
        if (logger.isAt(level)) {
            $this$startKoin.koin.logger.info("[init] declare Android Context");
        }
        // The context module is loaded first, with override allowed, so that the app's modules can
        // resolve Context when they are loaded.
        $this$startKoin.koin.loadModules(KotlinIntrinsics.listOf(KoinAccess.module(false, new ContextDefinition(app, 0), 1)), true);
        // Reading scopeLazy here builds the app's module provider the first time it is used.
        List modules = KotlinIntrinsics.listOf((ModuleProvider) this.app.scopeLazy.getValue());
        KotlinIntrinsics.checkNotNullParameter(modules, "modules");
        // Timing and the definition count are logged only when INFO is enabled. Both branches load
        // the same modules; otherwise the loading is not timed.
        if ($this$startKoin.koin.logger.isAt(level)) {
            // Load the modules while timing how long it takes.
            double duration = Timing.measureMillis(new ModuleLoader($this$startKoin, modules));
            int size = ((Map) $this$startKoin.koin.instanceRegistry.instances).size();
            $this$startKoin.koin.logger.info("loaded " + size + " definitions - " + duration + " ms");
        } else {
            $this$startKoin.koin.loadModules(modules, $this$startKoin.allowOverride);
        }
        return Unit.INSTANCE;
    }
}
