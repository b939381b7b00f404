package app.di;

import function.ErrorListener;

import com.solmelia.eru.services.RayGunService;

import java.io.IOException;

import text.StringUtils;

import org.slf4j.Logger;

import lang.Unit;
import lang.Pair;

import analytics2.AnalyticsReporter;
import analytics2.RecoveryCallbacks;

import intrinsics.KotlinIntrinsics;

import runtime.BaseFunction;

import util.CoroutineUtils;

import logging.Loggers;

/**
 * Error sink that takes (message, throwable): a full-storage IOException goes to the
 * device-storage analytics report, and everything else goes to RayGun.
 */
public final class ExceptionLogger extends BaseFunction implements ErrorListener {
    public final RecoveryCallbacks accessor;
    public final RayGunService rayGunService;

    public ExceptionLogger(RecoveryCallbacks recoveryCallbacks, RayGunService rayGunService) {
        super(2);
        this.accessor = recoveryCallbacks;
        this.rayGunService = rayGunService;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        String message = (String) arg1;
        Throwable throwable = (Throwable) arg2;
        KotlinIntrinsics.checkNotNullParameter(message, "message");
        KotlinIntrinsics.checkNotNullParameter(throwable, "throwable");
        Logger it = Loggers.getLogger("DeviceAdmin");
        if (it != null && it.isInfoEnabled()) {
            it.info(KotlinIntrinsics.stringPlus("Exception caught and thrown -> ", message));
        }
        boolean throwableIsNoSpaceInDeviceAndIsInstanceOfIOException = false;
        if (throwable instanceof IOException) {
            String exceptionMessage = throwable.getMessage();
            if (exceptionMessage != null) {
                throwableIsNoSpaceInDeviceAndIsInstanceOfIOException = StringUtils.contains(exceptionMessage, "ENOSPC (No space left on device)", false, 2);
            }
            if (throwableIsNoSpaceInDeviceAndIsInstanceOfIOException) {
                ((AnalyticsReporter) this.accessor).reportDeviceStorage(message);
                // Returns early, so a full-storage error is never also sent to RayGun.
                return Unit.INSTANCE;
            }
        }
        // Tagged "handledException", with the caller's message attached under the key "Eru
        // message".
        this.rayGunService.sendException(throwable, KotlinIntrinsics.listOf("handledException"), CoroutineUtils.mapOf(new Pair("Eru message", message)));
        return Unit.INSTANCE;
    }
}
