package com.solmelia.shire.update;

/**
 * Implemented by {@link UpdateManifestEditor}.
 */
public interface UpdateSink {
}
