/*
 * Forwards Timber log calls to the SLF4J logger named "Timber" from LogRegistry and maps Android
 * priorities onto SLF4J levels. DEBUG, WARN and ERROR map to the level of the same name, while
 * VERBOSE, INFO and ASSERT all go out at info. Each branch checks that the logger exists and that
 * the level is enabled before writing, and the tag is never used. Errors that carry a throwable
 * are also passed to every registered error listener, but only when error logging is enabled.
 */
package updatecheck;

import android.util.Log;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import logging.LogRegistry;
import timber.log.Timber;

import java.util.ArrayList;

import org.slf4j.Logger;

public final class ConsoleLogTree extends Timber.Tree {
    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        // A null message throws here, before any priority is looked at.
        Intrinsics.checkNotNullParameter(message, "message");
        switch (priority) {
            case Log.VERBOSE:
                Logger loggerSys = LogRegistry.getLogger("Timber");
                if (loggerSys != null) {
                    if (loggerSys.isInfoEnabled()) {
                        loggerSys.info(message);
                    }
                }
                break;
            case Log.DEBUG:
                Logger loggerDebug = LogRegistry.getLogger("Timber");
                if (loggerDebug != null) {
                    if (loggerDebug.isDebugEnabled()) {
                        loggerDebug.debug(message);
                    }
                }
                break;
            case Log.INFO:
                Logger loggerInfo = LogRegistry.getLogger("Timber");
                if (loggerInfo != null) {
                    if (loggerInfo.isInfoEnabled()) {
                        loggerInfo.info(message);
                    }
                }
                break;
            case Log.WARN:
                Logger loggerWarn = LogRegistry.getLogger("Timber");
                if (loggerWarn != null) {
                    if (loggerWarn.isWarnEnabled()) {
                        loggerWarn.warn(message);
                    }
                }
                break;
            case Log.ERROR:
                if (throwable != null) {
                    Logger logger = LogRegistry.getLogger("Timber");
                    if (logger != null) {
                        if (logger.isErrorEnabled()) {
                            logger.error(message, throwable);
                            // Listeners run only after the logger has written the entry, each
                            // getting the same message and throwable.
                            for (Function2 listener : LogRegistry.errorListeners) {
                                listener.invoke((Object) message, (Object) throwable);
                            }
                        }
                    }
                } else {
                    Logger loggerError = LogRegistry.getLogger("Timber");
                    if (loggerError != null) {
                        if (loggerError.isErrorEnabled()) {
                            loggerError.error(message);
                        }
                    }
                    // Returning here skips the listeners: an error without a throwable is logged
                    // but never broadcast.
                    return;
                }
                break;
            case Log.ASSERT:
                Logger loggerAsset = LogRegistry.getLogger("Timber");
                if (loggerAsset != null) {
                    if (loggerAsset.isInfoEnabled()) {
                        loggerAsset.info(message);
                    }
                }
                break;
            // Priorities outside Android's constants are dropped without any output.
            default:
                break;
        }
    }
}
