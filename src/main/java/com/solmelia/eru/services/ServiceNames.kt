package com.solmelia.eru.services

import analytics2.RecoveryCallbacks
import app.core.DeviceInfoSource
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineDispatcher
import org.slf4j.Logger
import gateway.client.ApiService
import updatecheck.ConsoleUpdateInfo
import updatecheck.FeatureFlagSource
import updatecheck.PlatformVersionProvider
import com.solmelia.eru.services.jira.JiraService
import com.solmelia.eru.services.updates.UpdateState
import com.solmelia.eru.services.updates.legacy.LegacyUpdatingConverter
import logging.LoggerFactory

/*
 * The names the services call, pointed at the real members: accessor-style calls of Kotlin
 * properties, the device info's short names and the argument names
 * some calls were written with.
 */

/** The listeners told of each error logged with a throwable. */
val LoggerFactory.listeners: List<(String, Throwable) -> Unit> get() = errorListeners

val DeviceInfoSource.incremental: String get() = osIncremental

val DeviceInfoSource.display: String get() = osDisplay

/**
 * osVersion is the display string, not the incremental. The update check's info below gives the
 * incremental.
 */
val DeviceInfoSource.osVersion: String get() = osDisplay

fun LocalSettings.setUpdateState(state: UpdateState) {
    updateState = state
}

/**
 * This reads the same property that setUpdateState writes. The watchdog's isUpdating reads it too.
 */
fun LocalSettings.getUpdateState(): UpdateState = updateState

/** The versions installed before the pending updates, by update type ("" when none was known). */
fun LocalSettings.getPendingUpdateCurrentVersions(): Map<String, String> = pendingUpdateCurrentVersions.mapValues { it.value ?: "" }

fun LegacyUpdatingConverter.Companion.getLegacyUpdateLocation() = legacyUpdateLocation

/**
 * This is named like the class, so SendLogProgress(stage, message) reads as a constructor call
 * with two positional arguments.
 */
fun SendLogProgress(stage: SendLogProgress.Stage, message: String) =
    SendLogProgress(currentStage = stage, currentStageProgressSubtitle = message)

suspend fun JiraService.sendFeedback(projectKey: String, feedbackDescription: String, feedbackText: String, issueType: String) =
    sendFeedback(projectKey, feedbackDescription, feedbackText, issueType)

/** The sources of the update check, with the argument names UpdateAvailableCheckServiceImpl gives them. */
fun OnlineUpdateCheck(
    apiService: ApiService,
    analytics: RecoveryCallbacks,
    tvTunerService: TvTunerService,
    platformCurrentVersion: PlatformVersionProvider,
    updateFileService: BrainboardUpdateFileService,
    settings: LocalSettings,
    agentInfo: String,
) = updatecheck.OnlineUpdateCheck(apiService, analytics, tvTunerService, platformCurrentVersion, updateFileService, settings, agentInfo)

/**
 * Arguments pass through in the order given, and deviceInfo is a plain string here. Reordering
 * these parameters would silently swap same-typed values at call sites that pass them by position.
 */
fun OnlineUpdateChecker(
    apiService: ApiService,
    settings: LocalSettings,
    eruAnalytics: RecoveryCallbacks,
    consoleUpdateInfo: ConsoleUpdateInfo,
    updateFileService: BrainboardUpdateFileService,
    deviceInfo: String,
    launchDarklyService: FeatureFlagSource,
    tvTunerService: TvTunerService,
    platformVersionProvider: PlatformVersionProvider,
) = updatecheck.OnlineUpdateChecker(apiService, settings, eruAnalytics, consoleUpdateInfo, updateFileService, deviceInfo, launchDarklyService, tvTunerService, platformVersionProvider)

/** The OS build the update check asks for (its incremental). */
val DeviceInfoSource.info: String get() = osIncremental

/**
 * Callers pass maxAge, and the member takes it as logAge. The value is passed through unchanged.
 */
fun SendLogService.filterLogList(logDirectories: List<String>, maxAge: Int) = filterLogList(logDirectories, logAge = maxAge)

/** The dispatcher background uploads run on. */
val DispatcherProvider.dispatcher: CoroutineDispatcher get() = io

/** A logger by its tag. */
fun String.getLoggerExt(): Logger = org.slf4j.LoggerFactory.getLogger(this)

fun Logger.errorExt(message: String) = error(message)

fun LoggerFactory.i(tag: String, message: () -> String) = info(tag, message)
