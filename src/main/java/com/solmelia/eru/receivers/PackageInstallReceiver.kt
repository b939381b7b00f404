/*
 * Receives the status broadcast that the package installer sends for an install, turns it into a
 * Boolean and hands it to a coroutine suspended on the continuation given at construction.
 * onReceive reads EXTRA_STATUS and logs the outcome, with EXTRA_STATUS_MESSAGE where one is given.
 * It then resumes the continuation with true only for STATUS_SUCCESS and finally unregisters
 * itself from the context it was called with. It has to be registered for the action in the
 * companion object before the install reports back. Each instance holds its own continuation, so a
 * new instance is needed for each install.
 */
package com.solmelia.eru.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import logging.LoggerFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Handles package installer status results and resumes the waiting continuation
 */
class PackageInstallReceiver constructor(
    private val continuation: Continuation<Boolean>
) : BroadcastReceiver() {
    /**
     * Each call resumes once. The non-null branch resumes with the computed result and the null
     * branch resumes with false, so the waiting caller is released on every path that does not
     * throw first. The finally block then removes the receiver so that later broadcasts do not
     * reach this instance.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            // The logger lookup may return null, so every log call is wrapped in a let and skipped
            // when there is no logger. The level check avoids building the message when info
            // logging is off.
            LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                if (logger.isInfoEnabled) {
                    logger.info("Received broadcast for app update completion; Checking installation result")
                }
            }

            if (intent != null) {
                // This starts as false, so every status other than STATUS_SUCCESS, unknown codes
                // included, resumes the caller with false.
                var success = false
                // A broadcast without EXTRA_STATUS defaults to STATUS_FAILURE. It is then logged
                // by the failure branch and resumes with false, rather than falling to the
                // unknown-status branch.
                val status = intent.getIntExtra(
                    PackageInstaller.EXTRA_STATUS,
                    PackageInstaller.STATUS_FAILURE
                )
                when (status) {
                    // This case is logged with the same failure text as the failure codes and
                    // leaves success false, so the caller receives false for it.
                    PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                        // The message extra is optional; when it is missing, NO MESSAGE is printed
                        // in its place.
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    PackageInstaller.STATUS_FAILURE -> {
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    // This branch and the failure branches after it differ only in the constant
                    // they match. All of them log the status code and message the same way, so the
                    // logged number is the only way to tell them apart.
                    PackageInstaller.STATUS_FAILURE_BLOCKED -> {
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    PackageInstaller.STATUS_FAILURE_ABORTED -> {
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    PackageInstaller.STATUS_FAILURE_CONFLICT -> {
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> {
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    PackageInstaller.STATUS_FAILURE_INVALID -> {
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    PackageInstaller.STATUS_FAILURE_STORAGE -> {
                        val failMsg = intent.getStringExtra(
                            PackageInstaller.EXTRA_STATUS_MESSAGE
                        )
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info(
                                    "App install failed with reason $status and message ${
                                        failMsg ?: "NO MESSAGE"
                                    }"
                                )
                            }
                        }
                    }
                    // This is the only branch that sets success to true.
                    PackageInstaller.STATUS_SUCCESS -> {
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info("App install succeeded")
                            }
                        }
                        success = true
                    }
                    else -> {
                        // Any code not matched above is logged with its raw number, and the caller
                        // is resumed with false.
                        LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                            if (logger.isInfoEnabled) {
                                logger.info("App install failed with unknown reason $status")
                            }
                        }
                    }
                }
                // The outcome is logged before the waiting coroutine is resumed with it.
                continuation.resume(success)
            }
            /*
                A null intent is reported as a failure
            */
            if (intent == null) continuation.resume(false)

        } finally {
            // This runs even if logging or resuming throws, so the receiver is removed after its
            // broadcast. With a null context there is nothing to unregister from, and the step is
            // skipped.
            if (context != null) {
                try {
                    context.unregisterReceiver(this)
                    // Nothing we can do here if errors happen
                } catch (e: IllegalArgumentException) {
                    // unregisterReceiver throws IllegalArgumentException when this receiver is not
                    // registered with the context. The error is logged and passed to every
                    // registered error listener, but only when error logging is enabled.
                    LoggerFactory.getLogger("AppUpdateInstall")?.let { logger ->
                        if (logger.isErrorEnabled) {
                            logger.error("Receiver was already unregistered", e)
                            for (listener in LoggerFactory.errorListeners) {
                                listener.invoke("Receiver was already unregistered", e)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Action of the package install status broadcast
         */
        const val packageInstallIntentFilter = "com.solmelia.eru.PackageInstall"
    }
}
