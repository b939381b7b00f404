/*
 * Shows which kind of update is running, if any.
 */
package com.solmelia.eru.services.updates

enum class UpdateState {
    NOT_UPDATING,
    ERU,
    APPS,
    BRAINBOARD,
    TV_TUNER,
    SYSTEM,
}
