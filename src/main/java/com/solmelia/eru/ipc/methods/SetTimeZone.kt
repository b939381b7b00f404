/*
 * Handles an IPC request that carries a zone ID and a UTC offset. It applies the zone through the
 * time zone service, then rewrites the cached last screen touch as a local time in the new zone.
 * It reports the outcome in the returned object's data as a JSON boolean instead of setting its
 * error field. Failures are logged and passed to the error listeners, and the data becomes false.
 */
package com.solmelia.eru.ipc.methods

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import com.solmelia.eru.services.LocalSettings
import com.solmelia.shire.ipc.IpcDataMethodImpl
import com.solmelia.shire.ipc.IpcObject
import util.fromJson
import util.toJson
import logging.LoggerFactory as LogRegistry
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timezone.TimeZoneService

/**
 * IPC method that sets the system time zone and moves the last user screen touch into it.
 */
open class SetTimeZone(ipcObject: IpcObject) : IpcDataMethodImpl<TimezoneData>(ipcObject),
    KoinComponent {

    override var shouldKillProcessWhenDone: Boolean = false

    open val localSettings: LocalSettings by inject()
    open val timeZoneService: TimeZoneService by inject()

    override fun deserializeData(ipcObject: IpcObject): TimezoneData? {
        return fromJson<TimezoneData>(
            ipcObject.data.toJson(),
            TimezoneData::class.java
        )
    }

    override suspend fun execute(ipcObject: IpcObject, data: TimezoneData): IpcObject {
        LogRegistry.getLogger("Ipc")?.let { logger ->
            if (logger.isInfoEnabled) logger.info("IPC Method: ${SetTimeZone::class.simpleName}")
        }
        try {
            val lastTouch = localSettings.lastUserScreenTouch

            timeZoneService.applyTimeZone(
                timezone = data.timezone,
                utcOffset = data.utcoffset
            )

            // ZoneId.of throws on an unrecognised ID, and by then applyTimeZone has already run.
            // With a null preferred offset, a local time in a daylight-saving gap is moved later
            // by the gap's length, so 02:30 in a one-hour gap becomes 03:30. Other times come back
            // unchanged.
            val lastTouchInNewZone = ZonedDateTime.ofLocal(
                lastTouch,
                ZoneId.of(data.timezone),
                null
            )

            localSettings.lastUserScreenTouch = lastTouchInNewZone.toLocalDateTime()

            ipcObject.data = true.toJson()
        } catch (e: Exception) {
            val errorMsg = "Error setting timezone"

            LogRegistry.getLogger("TimeZone")?.let { logger ->
                if (logger.isErrorEnabled) {
                    logger.error(errorMsg, e)
                    // Listeners are reached only when the logger exists and error logging is
                    // enabled.
                    for (listener in LogRegistry.errorListeners) {
                        listener(errorMsg, e)
                    }
                }
            }

            ipcObject.data = false.toJson()
        }

        return ipcObject
    }
}
