/*
 * Keeps a persistent console identifier, the GUID inside an UpdateInfo, in a one-line JSON file on
 * external storage, with a copy in LocalSettings as a backup. The constructor does all the work:
 * it reads the file or falls back to the backup, and logs any failure without rethrowing it. It
 * then replaces the GUID with a new random one when the GUID is still the nil UUID or matches a
 * fixed list. A replacement is written to both settings and the file, and it is reported through
 * the lazily resolved notifier only when an earlier non-nil GUID existed.
 */
package updatecheck;

import android.os.Environment;

import com.solmelia.builtin.updatecheck.UpdateInfo;
import com.solmelia.eru.services.LocalSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import analytics2.AnalyticsReporter;
import util.CoroutineUtils;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import org.koin.core.component.KoinComponent;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import logging.LoggerFactory;
import org.slf4j.Logger;
import analytics2.RecoveryCallbacks;
import kotlin.text.StringsKt;
import app.util.NilUuid;

public final class UpdateInfoManager implements ConsoleUpdateInfo, KoinComponent {

    /**
     * Resolved from the global Koin container on first access, not when the manager is
     * constructed.
     */
    public final Lazy settings = LazyKt.lazy(() -> getKoin().get(JvmClassMappingKt.getKotlinClass(LocalSettings.class), null, null));
    public final Lazy notifier = LazyKt.lazy(() -> getKoin().get(JvmClassMappingKt.getKotlinClass(RecoveryCallbacks.class), null, null));

    public final String updateIdFileName = ".ConsoleUpdateId";
    /**
     * Taken from the external storage root once, when the instance is created; both loading and
     * saving build the file path from it.
     */
    public final String storageDir = Environment.getExternalStorageDirectory().getPath();


    /**
     * GUIDs that may not be kept: a loaded GUID matching any entry, ignoring case, is replaced by
     * a new random one in the constructor.
     */
    public final List<String> knownGuids = CollectionsKt.listOf(new String[]{
            "48e239e3-e6f9-442e-9e28-c1ec2e356943",
            "69d47b6c-a9cb-4739-9b2d-03585e252d16",
            "b75b88a7-cda0-4ee4-9b0c-20bf4821c19e",
            "c19b75af-8d7a-43c9-8df4-a302b4fc40a3",
            "b75b88a7-cda0-4ee4-9b0c-20bf4821c19e",
            "16d3530d-c617-4bdf-a96a-feb20c8eb8be",
            "c978d67e-26c6-4603-adb9-72addf7df22a",
            "53f4714c-94c5-4bef-a8be-d91b090f1eb1",
            "6e048445-d19b-448f-a127-39b31d5e3eed",
            "8e16c0c5-46f5-4184-a6a7-0a158bd11d07",
            "0516573b-d985-4f4f-a1a2-d1290dced40e"
    });
    /**
     * Nil-UUID placeholder that means no identity was found; the constructor compares against it
     * to decide whether to generate a new GUID.
     */
    public static final UpdateInfo defaultInfo = new UpdateInfo(NilUuid.value);


    /**
     * Stays at the placeholder when the file is absent and no backup exists, which forces
     * generation further down.
     */
    public UpdateInfo updateInfo = defaultInfo;

    public UpdateInfoManager() {
        Logger logger = LoggerFactory.getLogger("UpdateGuid");
        if (logger != null) {
            if (logger.isInfoEnabled()) {
                logger.info("Loading Console Info");
            }
        }

        try {
            File file = new File(storageDir, updateIdFileName);

            if (!file.exists()) {
                // A missing file with a usable backup adopts the backup GUID and writes it back to
                // recreate the file. hasBackupUuid throws on malformed backup text, and that
                // exception lands in the catch below.
                if (hasBackupUuid()) {
                    String backup = getSettings().getBackupConsoleUUID();
                    Logger logger_1 = LoggerFactory.getLogger("UpdateGuid");
                    if (logger_1 != null) {
                        if (logger_1.isInfoEnabled()) {
                            logger_1.info(Intrinsics.stringPlus("Info does not exist, using backup UUID: ", backup));
                        }
                    }

                    UUID fromString = UUID.fromString(backup);
                    updateInfo = new UpdateInfo(fromString);
                    saveUpdateInfo();
                }
            } else {
                Logger logger_2 = LoggerFactory.getLogger("UpdateGuid");
                if (logger_2 != null) {
                    if (logger_2.isInfoEnabled()) {
                        logger_2.info("Info file exists, loading");
                    }
                }
                Charset charset = Charsets.UTF_8;
                Objects.requireNonNull(charset);
                String content;
                // Read errors propagate to the outer catch, and the finally block closes the
                // reader in every case.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
                try {
                    // only the first line holds the stored info
                    content = reader.readLine();
                } finally {
                    reader.close();
                }

                UpdateInfo _updateInfo = null;
                // An empty file gives a null line and skips parsing, so it is handled the same way
                // as unreadable content.
                if (content != null) {
                    _updateInfo = (UpdateInfo) CoroutineUtils.fromJson(content, UpdateInfo.class);
                }

                UpdateInfo info = defaultInfo;
                // Content that did not parse falls back to the backup GUID when one exists;
                // otherwise it falls back to the nil placeholder, which triggers regeneration.
                if (_updateInfo == null) {
                    //file exists, but can't read GUID
                    if (hasBackupUuid()) {
                        //grab from backup
                        UUID fromString = UUID.fromString(getSettings().getBackupConsoleUUID());
                        info = new UpdateInfo(fromString);
                    }
                } else {
                    info = _updateInfo;
                }
                updateInfo = info;
            }

        } catch (Throwable ex) {
            // Any failure while loading, including a malformed UUID, is only logged, and
            // construction continues with whatever updateInfo holds at that point.
            Logger loggerq = LoggerFactory.getLogger("UpdateGuid");
            if (loggerq != null) {
                if (loggerq.isErrorEnabled()) {
                    loggerq.error(Intrinsics.stringPlus("Error loading Update Info: ", ex), ex);
                    // Error listeners are notified only when error logging is enabled on this
                    // logger.
                    for (Function2 listener : (List<Function2>) (List) LoggerFactory.errorListeners) {
                        listener.invoke((Object) Intrinsics.stringPlus("Error loading Update Info: ", ex), (Object) ex);
                    }
                }
            }
        }

        boolean hasValidUuid = true;
        // Equality with the nil UUID means nothing usable was loaded.
        if (Intrinsics.areEqual(updateInfo.getGuid(), NilUuid.value)) {
            hasValidUuid = false;
            Logger logger_4 = LoggerFactory.getLogger("UpdateGuid");
            if (logger_4 != null) {
                if (logger_4.isInfoEnabled()) {
                    logger_4.info("UUID was empty, info does not exist");
                }
            }
        } else {
            Logger logger_4 = LoggerFactory.getLogger("UpdateGuid");
            if (logger_4 != null) {
                if (logger_4.isInfoEnabled()) {
                    logger_4.info("UUID was found");
                }
            }
        }

        if (hasValidUuid) {
            final String uuidString = updateInfo.getGuid().toString();

            // The comparison ignores case, so an uppercase copy of a listed GUID is replaced too.
            if (knownGuids.stream().anyMatch(uuid -> StringsKt.equals(uuidString, uuid, true))) {
                //Guid is one of the listed ones, so we need to regenerate
                //fall through to regen block
            } else {
                //Guid is not listed, so we can keep it.
                return;
            }
        }

        //if we made it here we didn't have a guid or had a listed guid.
        Logger logger_5 = LoggerFactory.getLogger("UpdateGuid");
        if (logger_5 != null) {
            if (logger_5.isInfoEnabled()) {
                logger_5.info("Generating new Update Info");
            }
        }
        // Captured before the replacement so that it can be reported afterwards.
        UUID oldGuid = updateInfo.getGuid();

        UUID newGuid = UUID.randomUUID();
        updateInfo = new UpdateInfo(newGuid);
        // The backup is stored first. saveUpdateInfo swallows its own errors, so the settings may
        // hold the new GUID even when the file does not.
        getSettings().setBackupConsoleUUID(updateInfo.getGuid().toString());
        saveUpdateInfo();

        if (!Intrinsics.areEqual(oldGuid, defaultInfo.getGuid())) {
            //old guid wasn't default, so we report generation
            AnalyticsReporter reporter = (AnalyticsReporter) notifier.getValue();
            // Reports the GUID being replaced, not the newly generated one.
            reporter.reportUuidRegenerated(oldGuid.toString());
        }
    }

    // region Class implementation
    public final boolean hasBackupUuid() {
        // Returns true only for non-blank text that parses to a UUID other than nil. Malformed
        // text makes UUID.fromString throw instead of returning false.
        String backupConsoleUUID = getSettings().getBackupConsoleUUID();
        if (StringsKt.isBlank(backupConsoleUUID)) {
            return false;
        } else if (!Intrinsics.areEqual(UUID.fromString(backupConsoleUUID), NilUuid.value)) {
            return true;
        }
        return false;
    }

    @Override
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public final LocalSettings getSettings() {
        return (LocalSettings) settings.getValue();
    }

    /**
     * Writes the current updateInfo as JSON and replaces any existing file. Failures are logged
     * and swallowed, so callers cannot tell whether the write happened.
     */
    public final void saveUpdateInfo() {

        Logger logger = LoggerFactory.getLogger("UpdateGuid");
        if (logger != null) {
            if (logger.isInfoEnabled()) {
                logger.info("Saving Console Info");
            }
        }
        try {
            String jsonStr = CoroutineUtils.toJson(updateInfo);
            File file = new File(storageDir, updateIdFileName);

            if (file.exists()) {
                // The result of delete is ignored, so a failed delete still leads to an attempt to
                // overwrite the file.
                file.delete();
            }
            Charset charset = Charsets.UTF_8;
            Objects.requireNonNull(charset);
            // Not appending, so the FileOutputStream truncates the file.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), charset);
            try {
                writer.append(jsonStr);
                writer.flush();
            } finally {
                // close runs even when append or flush fails, and that exception then reaches the
                // catch below.
                writer.close();
            }
        } catch (Throwable ex) {
            Logger loggerq = LoggerFactory.getLogger("UpdateGuid");
            if (loggerq != null) {
                if (loggerq.isErrorEnabled()) {
                    loggerq.error(Intrinsics.stringPlus("Error saving Update Info: ", ex), ex);
                    for (Function2 listener : (List<Function2>) (List) LoggerFactory.errorListeners) {
                        listener.invoke((Object) Intrinsics.stringPlus("Error saving Update Info: ", ex), (Object) ex);
                    }
                }
            }
        }
    }
    // endregion

    @Override
    public Koin getKoin() {
        // Both lazy dependencies in this class resolve through this global Koin context.
        return GlobalContext.INSTANCE.get();
    }
}
