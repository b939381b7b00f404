/*
 * Configures a Koin application at startup. invoke receives the KoinApplication being started and
 * binds the App instance as its Android context. It then loads the one module held by
 * app.scopeLazy. When the Koin logger is at INFO level, loading is timed and the instance count
 * and elapsed milliseconds are logged; otherwise the module loads without measurement.
 */
package app.di;

import com.solmelia.eru.app.App;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

import kotlin.collections.CollectionsKt;

import org.koin.android.ext.koin.KoinExtKt;

import org.koin.core.KoinApplication;
import org.koin.core.logger.Logger;
import org.koin.core.logger.Level;

import org.koin.core.time.MeasureKt;

import org.koin.core.module.Module;

public final class AppStartup extends Lambda<Unit> implements Function1<KoinApplication, Unit> {
    public final App app;

    public AppStartup(App app) {
        super(1);
        this.app = app;
    }

    @Override
    public final Unit invoke(KoinApplication koinApplication) {
        Intrinsics.checkNotNullParameter(koinApplication, "$this$startKoin");
        App app = this.app;
        Intrinsics.checkNotNullParameter(app, "androidContext");
        Logger logger = koinApplication.getKoin().getLogger();
        Level level = Level.INFO;
        KoinExtKt.androidContext(koinApplication, app);
        // scopeLazy is read here, after androidContext has run, so the module is fetched only once
        // the context binding is in place.
        List<Module> modules = CollectionsKt.listOf(this.app.scopeLazy.getValue());
        Intrinsics.checkNotNullParameter(modules, "modules");
        if (logger.isAt(level)) {
            // Load the modules while timing how long it takes.
            double duration = MeasureKt.measureDuration(() -> {
                koinApplication.getKoin().loadModules(modules, true);
                return Unit.INSTANCE;
            });
            // The count is the size of the whole instance registry after loading, so it includes
            // any definitions registered before this call, not only this module's.
            int size = koinApplication.getKoin().getInstanceRegistry().getInstances().size();
            logger.info("loaded " + size + " definitions - " + duration + " ms");
        } else {
            koinApplication.getKoin().loadModules(modules, true);
        }
        return Unit.INSTANCE;
    }
}
