package logging;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.slf4j.Logger;

/** The logging facade (LoggerFactory) under the name its Java callers use. */
public final class LogRegistry {
    /**
     * The same list object as LoggerFactory's, so listeners added through either reach every
     * reported error.
     */
    public static final List<Function2<String, Throwable, Unit>> errorListeners = LoggerFactory.errorListeners;

    private LogRegistry() {
    }

    public static Logger getLogger(String tag) {
        return LoggerFactory.getLogger(tag);
    }
}
