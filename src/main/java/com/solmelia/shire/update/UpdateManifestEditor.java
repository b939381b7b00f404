/*
 * Edits an in-memory update manifest held by UpdateManifestImpl and writes it out as JSON. The
 * manifest holds a list of app updates keyed by fqn, plus single optional brainboard, system and
 * tvTuner entries. Setters and removers change only memory; nothing reaches disk until
 * persistManifest is called. Each new entry is wrapped in LocalUpdateMetadata with download id -1,
 * and saveDownloadId later fills in the id by matching the download URL.
 */
package com.solmelia.shire.update;

import com.solmelia.api.dataobjects.BrainboardUpdate;
import com.solmelia.api.dataobjects.ConsoleAppsUpdates;
import com.solmelia.api.dataobjects.SystemUpdate;
import com.solmelia.api.dataobjects.TvTunerUpdate;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.Logging;

import org.slf4j.Logger;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import util.CoroutineUtils;

public final class UpdateManifestEditor implements UpdateSink {
  public final UpdateManifestImpl manifest;

  public UpdateManifestEditor(UpdateManifestImpl manifest) {
    this.manifest = manifest;
  }

  /**
   * After the call the list holds exactly one entry for this fqn, the new one, appended at the
   * end.
   */
  public void addAppUpdate(ConsoleAppsUpdates.AppUpdate app) {
    Intrinsics.checkNotNullParameter(app, "app");
    String fqn = app.getFqn();

    Iterator<LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>> iterator = manifest.getManifest().getApps().iterator();
    LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate> existing;

    // Linear search that leaves existing as the first entry whose fqn matches, or null when the
    // loop runs out. It only decides whether to log and remove.
    do {
      if (!iterator.hasNext()) {
        existing = null;
        break;
      }

      existing = iterator.next();
    } while(!Intrinsics.areEqual(existing.getUpdate().getFqn(), fqn));

    if (existing != null) {
      Logger removeLogger = Logging.getLogger("UpdateManifest");
      if (removeLogger != null && removeLogger.isInfoEnabled()) {
        removeLogger.info("Removing existing app update information for " + fqn);
      }

      // removeIf drops every entry with a matching fqn, not just the first one found above.
      manifest.getManifest().getApps().removeIf(entry -> Intrinsics.areEqual(entry.getUpdate().getFqn(), app.getFqn()));
    }

    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Adding app update information for " + fqn);
    }

    List<LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>> apps = manifest.getManifest().getApps();
    // New entries start with no download (id -1), so they are pending until one is queued.
    LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate> metadata = new LocalUpdateMetadata(app, fqn, -1L);
    apps.add(metadata);
  }

  /**
   * Overwrites any previous brainboard entry. The label "Brainboard" goes in the slot that app
   * entries use for their fqn, and the download id starts at -1.
   */
  public void setBrainboard2(BrainboardUpdate brainboard) {
    Intrinsics.checkNotNullParameter(brainboard, "brainboard");
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Adding brainboard update information");
    }

    LocalUpdateMetadata<BrainboardUpdate> metadata = new LocalUpdateMetadata(brainboard, "Brainboard", -1L);
    manifest.getManifest().setBrainboard(metadata);
  }

  /**
   * Follows the same pattern as setBrainboard2 for the system slot: any earlier entry is replaced,
   * not merged.
   */
  public void setSystem2(SystemUpdate system) {
    Intrinsics.checkNotNullParameter(system, "system");
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Adding system update information");
    }

    LocalUpdateMetadata<SystemUpdate> metadata = new LocalUpdateMetadata(system, "System", -1L);
    manifest.getManifest().setSystem(metadata);
  }

  /**
   * Replaces the tvTuner slot the same way.
   */
  public void setTvTuner2(TvTunerUpdate tuner) {
    Intrinsics.checkNotNullParameter(tuner, "tuner");
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Adding tvTuner update information");
    }

    LocalUpdateMetadata<TvTunerUpdate> metadata = new LocalUpdateMetadata(tuner, "TvTuner", -1L);
    manifest.getManifest().setTvTuner(metadata);
  }

  /**
   * Writes the whole manifest, serialized by CoroutineUtils.toJson, to manifestPath as UTF-8,
   * replacing the file's previous content.
   */
  public void persistManifest() {
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Persisting update information");
    }

    File file = new File(manifest.manifestPath);
    // Creates any missing parent directories first so the write can create the file.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }

    String content = CoroutineUtils.toJson(this.manifest.getManifest());

    // Write failures are logged and passed to the registered error listeners, not rethrown, so
    // callers get no exception. The listeners are notified only when the logger exists and has
    // error level enabled.
    try {
     FilesKt.writeText(file, content, Charsets.UTF_8);
    } catch (Exception ex) {
      Logger errorLogger = Logging.getLogger("UpdateManifest");
      if (errorLogger != null && errorLogger.isErrorEnabled()) {
        errorLogger.error("Exception occurred while writing to manifest file", ex);

        for (Function2<String, Throwable, kotlin.Unit> listener : Logging.getErrorListeners()) {
          listener.invoke("Exception occurred while writing to manifest file", ex);
        }
      }
    }
  }

  /**
   * Empties the app list and nulls all three single slots in memory; the file keeps its old
   * content until persistManifest runs.
   */
  public void clearAll() {
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Clearing all update information");
    }

    manifest.getManifest().getApps().clear();
    manifest.getManifest().setBrainboard((LocalUpdateMetadata<BrainboardUpdate>)null);
    manifest.getManifest().setTvTuner((LocalUpdateMetadata<TvTunerUpdate>)null);
    manifest.getManifest().setSystem((LocalUpdateMetadata<SystemUpdate>)null);
  }

  /**
   * Removes every app entry with this fqn; an unknown fqn leaves the list unchanged.
   */
  public void removeAppUpdate(String fqn) {
    Intrinsics.checkNotNullParameter(fqn, "fqn");
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Removing app update information for " + fqn);
    }

    this.manifest.getManifest().getApps().removeIf(entry -> Intrinsics.areEqual(entry.getUpdate().getFqn(), fqn));
  }

  public void removeBrainboard() {
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Removing brainboard update information");
    }

    manifest.getManifest().setBrainboard((LocalUpdateMetadata<BrainboardUpdate>)null);
  }

  public void removeSystem() {
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Removing system update information");
    }

    manifest.getManifest().setSystem((LocalUpdateMetadata<SystemUpdate>)null);
  }

  public void removeTvTuner() {
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Removing tvTuner update information");
    }

    manifest.getManifest().setTvTuner((LocalUpdateMetadata<TvTunerUpdate>)null);
  }

  /**
   * Records a download id on the first entry whose update URL equals url, checking apps first,
   * then brainboard, tvTuner and system. Once one matches, the rest are skipped; if none matches,
   * nothing changes.
   */
  public void saveDownloadId(String url, long id) {
    Intrinsics.checkNotNullParameter(url, "url");
    Logger logger = Logging.getLogger("UpdateManifest");
    if (logger != null && logger.isInfoEnabled()) {
      logger.info("Saving download ID " + id + " for URL " + url);
    }

    Iterator<LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate>> iterator = this.manifest.getManifest().getApps().iterator();
    LocalUpdateMetadata<ConsoleAppsUpdates.AppUpdate> metadata;
    // Same linear search as in addAppUpdate, here by URL; metadata ends as null only when no app
    // matches.
    do {
      if (!iterator.hasNext()) {
        metadata = null;
        break;
      }

      metadata = iterator.next();
    } while(!Intrinsics.areEqual(metadata.getUpdate().getUrl(), url));

    if (metadata != null) {
      metadata.setDownloadId(id);
    } else {
      LocalUpdateMetadata<BrainboardUpdate> brainboard = this.manifest.getManifest().getBrainboard();
      if (brainboard != null && Intrinsics.areEqual(brainboard.getUpdate().getUrl(), url)) {
        brainboard.setDownloadId(id);
      } else {
        LocalUpdateMetadata<TvTunerUpdate> tvTuner = this.manifest.getManifest().getTvTuner();
        if (tvTuner != null && Intrinsics.areEqual(tvTuner.getUpdate().getUrl(), url)) {
          tvTuner.setDownloadId(id);
        } else {
          LocalUpdateMetadata<SystemUpdate> system = this.manifest.getManifest().getSystem();
          if (system != null && Intrinsics.areEqual(system.getUpdate().getUrl(), url)) {
            system.setDownloadId(id);
          }
        }
      }
    }
  }
}
