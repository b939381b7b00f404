package com.solmelia.eru.viewmodel

import analytics2.RecoveryCallbacks
import app.core.DispatcherProvider
import com.launchdarkly.sdk.EvaluationDetail
import com.launchdarkly.sdk.EvaluationReason
import com.launchdarkly.sdk.android.LDClient
import com.solmelia.eru.privileged.PrivilegedCommands
import com.solmelia.eru.services.LocalSettings
import com.solmelia.eru.services.updates.UpdateErrorService
import updatecheck.UpdateCheckResult

/*
 * The names the view models call, pointed at the real members (accessor-style calls of Kotlin
 * properties, and the LaunchDarkly client's and evaluation's shrunk member names).
 */

/** Runs one report on this reporter. */
fun RecoveryCallbacks.logAnalyticsCall(call: (RecoveryCallbacks) -> Unit) = call(this)

/**
 * mainStore is the provider's main dispatcher.
 */
val DispatcherProvider.mainStore get() = main

fun PrivilegedCommands.getAutoTimeUpdateEnabled() = autoTimeUpdateEnabled

fun PrivilegedCommands.setAutoTimeUpdateEnabled(enabled: Boolean) {
    autoTimeUpdateEnabled = enabled
}

fun LocalSettings.getUpdateFromCsHelp() = updateFromCsHelp

/**
 * Values may be null here. getPendingUpdateCurrentVersions reads them back as empty strings.
 */
fun LocalSettings.setPendingUpdateCurrentVersions(versions: Map<String, String?>) {
    pendingUpdateCurrentVersions = versions
}

/**
 * This exposes the service's getter as a property.
 */
val UpdateErrorService.updateErrors get() = getUpdateErrors()

fun hasAvailableUpdates(result: UpdateCheckResult) = result.hasAvailableUpdates()

/**
 * P reads a string flag and d a boolean flag. The fallback is returned when the flag cannot be
 * evaluated.
 */
fun LDClient.P(key: String, fallback: String): EvaluationDetail<String> = stringVariationDetail(key, fallback)

fun LDClient.d(key: String, fallback: Boolean): EvaluationDetail<Boolean> = boolVariationDetail(key, fallback)

/**
 * c is the evaluated value, and b below is the reason for it.
 */
fun <T> EvaluationDetail<T>.c(): T = value

fun <T> EvaluationDetail<T>.b(): EvaluationReason = reason

/** The message of a logInfo/logError block. */
fun log(message: String): String = message

/** The message of a logError block, with the error it reports. */
fun log(message: String, error: Throwable): String = "$message$error"

/** The running OS build (the "android-" override flags are keyed by it, as OnlineUpdateChecker's). */
val app.core.DeviceInfoSource.androidVersion get() = osIncremental
