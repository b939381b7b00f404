package com.solmelia.shire.update;

/**
 * Declares no methods.
 */
public interface UpdateListener {
}
