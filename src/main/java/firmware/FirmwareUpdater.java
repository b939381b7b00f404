package firmware;

import app.coroutines.Continuation;
import progress.ProgressFlow;

/**
 * Firmware updater: sends a command as a suspend call and exposes progress.
 */
public interface FirmwareUpdater {
    Object sendCommand(String str, Continuation continuation);

    ProgressFlow getProgress();
}
