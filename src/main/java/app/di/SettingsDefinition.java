/*
 * Wraps one LocalSettingsImpl and exposes it to Koin through two definition bodies chosen by
 * $arity. Selector 0 returns an AnalyticsReporter picked from existing bindings by the test-server
 * flag. Any other selector returns the wrapped settings object itself.
 */
package app.di;

import function.ErrorListener;

import com.solmelia.eru.services.LocalSettingsImpl;

import runtime.BaseFunction;
import runtime.ClassRef;

import analytics2.AnalyticsReporter;
import analytics2.TestAnalyticsReporter;
import analytics2.ProdAnalyticsReporter;

import intrinsics.KotlinIntrinsics;

import scope.ScopeInstance;

import parameter.ParametersHolder;

public final class SettingsDefinition extends BaseFunction implements ErrorListener {
    public final int $arity;
    /**
     * Shared by both branches: the same object answers isTestServer and is handed out as the
     * settings binding.
     */
    public final LocalSettingsImpl settings;

    /**
     * Here the caller supplies $arity, whereas FileErrorHandler fixes it per constructor.
     */
    public SettingsDefinition(LocalSettingsImpl localSettingsImpl, int i) {
        super(2);
        this.$arity = i;
        this.settings = localSettingsImpl;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.$arity) {
            case 0: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$factory");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // Resolved on each request (factory), so a test-server switch is picked up the
                // next time the reporter is requested. As written, the test server maps to
                // TestAnalyticsReporter and production maps to ProdAnalyticsReporter.
                return this.settings.isTestServer() ? (AnalyticsReporter) scope.get(ClassRef.toKClass(TestAnalyticsReporter.class), null, null) : (AnalyticsReporter) scope.get(ClassRef.toKClass(ProdAnalyticsReporter.class), null, null);
            }
            default: {
                ScopeInstance scope = (ScopeInstance) arg0;
                KotlinIntrinsics.checkNotNullParameter(scope, "$this$single");
                KotlinIntrinsics.checkNotNullParameter((ParametersHolder) arg1, "it");
                // Returns the constructor's instance instead of building a new one, so each
                // resolution of this single yields that same object.
                return this.settings;
            }
        }
    }
}
