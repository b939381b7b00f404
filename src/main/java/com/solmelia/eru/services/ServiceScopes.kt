package com.solmelia.eru.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import logging.getLogger

/** A scope of its own for a service's background work: I/O threads, one failure does not end the rest. */
fun createScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

/** The logger of the logcat capture (AdbLogServiceImpl). */
val ADB_LOGGER = getLogger("AdbLog")
