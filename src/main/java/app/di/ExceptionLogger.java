/*
 * Handles a caught exception together with a context message. invoke first logs the message at
 * info level on the DeviceAdmin logger, then routes the throwable by kind. An IOException whose
 * message contains the out-of-space text is reported as a storage problem through the
 * recovery-callbacks object. Every other throwable goes to the RayGunService as a handled
 * exception, tagged with the message.
 */
package app.di;

import kotlin.jvm.functions.Function2;

import com.solmelia.eru.services.RayGunService;

import java.io.IOException;

import kotlin.text.StringsKt;

import org.slf4j.Logger;

import kotlin.Unit;
import kotlin.Pair;

import analytics2.AnalyticsReporter;
import analytics2.RecoveryCallbacks;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import logging.LoggerFactory;

public final class ExceptionLogger extends Lambda implements Function2 {
    /**
     * At run time this must also be an AnalyticsReporter, because the storage branch casts it; any
     * other implementation makes that branch throw ClassCastException.
     */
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
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(throwable, "throwable");
        Logger it = LoggerFactory.getLogger("DeviceAdmin");
        if (it != null && it.isInfoEnabled()) {
            it.info(Intrinsics.stringPlus("Exception caught and thrown -> ", message));
        }
        boolean throwableIsNoSpaceInDeviceAndIsInstanceOfIOException = false;
        if (throwable instanceof IOException) {
            String exceptionMessage = throwable.getMessage();
            if (exceptionMessage != null) {
                // The match is case-sensitive. An IOException with a null message or with other
                // text skips the storage report and falls through to sendException.
                throwableIsNoSpaceInDeviceAndIsInstanceOfIOException = StringsKt.contains(exceptionMessage, "ENOSPC (No space left on device)", false);
            }
            if (throwableIsNoSpaceInDeviceAndIsInstanceOfIOException) {
                ((AnalyticsReporter) this.accessor).reportDeviceStorage(message);
                return Unit.INSTANCE;
            }
        }
        this.rayGunService.sendException(throwable, CollectionsKt.listOf("handledException"), MapsKt.mapOf(new Pair("Eru message", message)));
        return Unit.INSTANCE;
    }
}
