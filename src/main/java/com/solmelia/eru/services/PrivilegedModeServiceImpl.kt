/*
 * Gates privileged mode with a numeric challenge and response, and checks for a marker file on
 * external storage. code hands out a random six-digit challenge. checkResponseCode expects the
 * first Random value seeded by that challenge. launchDialog records an analytics event and then
 * opens PrivilegedModeActivity.
 */
package com.solmelia.eru.services

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import analytics2.RecoveryCallbacks
import logging.LoggerFactory
import com.solmelia.eru.activity.PrivilegedModeActivity
import java.io.File
import java.util.Random

open class PrivilegedModeServiceImpl constructor(
        var analytics: RecoveryCallbacks,
        var application: Application
) : PrivilegedModeService {

    @SuppressLint("SdCardPath") private val SDCARD: String = "/sdcard"
    private val file: File
        get() = File(SDCARD)
    val DEV_FILE: Array<String> = arrayOf("", "", "", "=5")

    // The expected response is the first value of a Random seeded with the challenge code
    override fun checkResponseCode(code: String, attempt: String): Boolean {

        return try {
            // A seeded java.util.Random always yields the same sequence, so challenge "000042"
            // gives seed 42 and one fixed answer. Any input that is not a number throws, and the
            // catch returns false.
            Random(code.toInt().toLong()).nextInt(999999) == attempt.toInt()
        } catch (e: Exception) {
            val logger = LoggerFactory.getLogger("DeviceAdmin")
            if (logger != null && logger.isErrorEnabled) {
                logger.error("Error parsing code $code or attempt $attempt", e)
                for (listener in LoggerFactory.errorListeners) {
                    listener("Error parsing code $code or attempt $attempt", e)
                }
            }
            false
        }
    }

    override fun devFileExists(): Boolean {
        // Only direct children of /sdcard are compared by name, against DEV_FILE joined into one
        // string; listFiles returns null if the folder can't be listed, and then the result is
        // false.
        file.listFiles()?.forEach { if (it.path.substringAfterLast('/') == DEV_FILE.joinToString("")) return true }
        return false
    }

    override val code: String
        get() {
            // nextInt(999999) returns 0..999998, padded to six digits, so 42 becomes "000042";
            // each read makes a new challenge, so the caller must keep the one it shows.
            return Random().nextInt(999999).toString().padStart(6,'0')
        }


    override fun launchDialog() {
        analytics.reportPrivilegedModeDialogOpened()
        application.startActivity(Intent(application.applicationContext, PrivilegedModeActivity::class.java).apply {
            // Starting an activity from the Application context needs FLAG_ACTIVITY_NEW_TASK,
            // since there is no calling activity task.
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

}
