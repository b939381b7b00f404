/*
 * Extension queries that look up one DownloadManager download by id and read its status or reason
 * column. Each query opens a cursor filtered to that id, reads only the first row, and closes the
 * cursor through use. Every check except downloadExists throws UpdateException when the query
 * gives no cursor or no row, so callers must expect that exception once the manager no longer
 * lists the download.
 */
package app.device

import android.app.DownloadManager
import android.database.Cursor
import com.solmelia.shire.update.UpdateException

/*
 * DownloadManager queries by download id (moved out of TimeoutKt.kt, whose other parts are not in
 * the build yet).
 */

fun DownloadManager.isFinished(id: Long): Boolean {
    // A null cursor and an empty one both fall through to the throw below.
    this.query(DownloadManager.Query().setFilterById(id))?.use {
        if (it.moveToFirst()) {
            val status = it.intAt("status")
            // Either final state counts as finished; pending, running and paused downloads give
            // false.
            return status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED
        }
    }
    throw UpdateException("No such download")
}

/**
 * getColumnIndex gives -1 for a missing column, and getInt(-1) then throws, so only columns the
 * download query returns may be named.
 */
internal fun Cursor.intAt(key: String) = getInt(getColumnIndex(key))

fun DownloadManager.downloadExists(id: Long): Boolean {
    val cursor = this.query(DownloadManager.Query().setFilterById(id)) ?: throw UpdateException("No such download")
    cursor.use {
        // Unlike the other checks, an empty result gives false here; only a null cursor throws.
        return it.moveToFirst()
    }
}

fun DownloadManager.getReasonText(id: Long): String {
    this.query(DownloadManager.Query().setFilterById(id))?.use {
        if (it.moveToFirst()) {
            // Paused downloads hold a pause code here and failed ones an error code; any other
            // value maps to UNKNOWN_REASON.
            return when (it.intAt("reason")) {
                DownloadManager.PAUSED_WAITING_TO_RETRY -> "PAUSED_WAITING_TO_RETRY"
                DownloadManager.PAUSED_WAITING_FOR_NETWORK -> "PAUSED_WAITING_FOR_NETWORK"
                DownloadManager.PAUSED_QUEUED_FOR_WIFI -> "PAUSED_QUEUED_FOR_WIFI"
                DownloadManager.PAUSED_UNKNOWN -> "PAUSED_UNKNOWN"
                DownloadManager.ERROR_FILE_ERROR -> "ERROR_FILE_ERROR"
                DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "ERROR_UNHANDLED_HTTP_CODE"
                DownloadManager.ERROR_HTTP_DATA_ERROR -> "ERROR_HTTP_DATA_ERROR"
                DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "ERROR_TOO_MANY_REDIRECTS"
                DownloadManager.ERROR_INSUFFICIENT_SPACE -> "ERROR_INSUFFICIENT_SPACE"
                DownloadManager.ERROR_DEVICE_NOT_FOUND -> "ERROR_DEVICE_NOT_FOUND"
                DownloadManager.ERROR_CANNOT_RESUME -> "ERROR_CANNOT_RESUME"
                DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "ERROR_FILE_ALREADY_EXISTS"
                else -> "UNKNOWN_REASON"
            }
        }
    }
    throw UpdateException("No such download")
}

fun DownloadManager.isFailed(id: Long): Boolean {
    this.query(DownloadManager.Query().setFilterById(id))?.use {
        if (it.moveToFirst()) {
            val status = it.intAt("status")
            // Only STATUS_FAILED counts, so a paused download is not failed.
            return status == DownloadManager.STATUS_FAILED
        }
    }
    throw UpdateException("No such download")
}

/** True when the download finished successfully. */
fun DownloadManager.isDownloadSuccessful(id: Long): Boolean {
    this.query(DownloadManager.Query().setFilterById(id))?.use {
        if (it.moveToFirst()) {
            return it.intAt("status") == DownloadManager.STATUS_SUCCESSFUL
        }
    }
    throw UpdateException("No such download")
}
