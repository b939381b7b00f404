package com.solmelia.eru.services.updates

interface OSPatch {

    /**
     * On OS build 20180331, waits until com.solmelia.standalone has been available for a while.
     * Returns immediately if the build doesn't match or the package isn't installed to begin with.
     */
    suspend fun os20180331USBWatchForWolfAvailability()
}
