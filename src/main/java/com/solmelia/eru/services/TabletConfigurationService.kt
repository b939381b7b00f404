/*
 * Declares tablet setup controls: the built-in package list, device-mode flags, and toggles for
 * the developer launcher, developer mode and built-in apps.
 */
package com.solmelia.eru.services

interface TabletConfigurationService {
    val builtInPackages: Array<String>
    val isStandaloneDevice: Boolean

    val isConnectedHeadless: Boolean

    fun basicSetup()

    fun toggleDevLauncherEnabled(enabled: Boolean)

    fun toggleDevMode()

    fun toggleBuiltInAppsEnabled(enabled: Boolean)
}
