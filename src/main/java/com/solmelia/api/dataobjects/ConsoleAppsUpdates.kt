/*
 * Models a console-apps update response as nested web data objects and provides suspend calls that
 * fetch it. The top-level record holds an id, an InfoContainer that wraps an AppsContainer of
 * individual AppUpdate entries, a list of software numbers and a last-updated value. Every fetcher
 * runs its service call inside ErrorReporter.invokeGuarded, wrapped in RetryPolicy.retry. When
 * that chain yields null, the fetcher returns a freshly built default object flagged through
 * setDefaultObj. The toString methods chain down the nesting to produce a readable multi-line
 * dump.
 */
package com.solmelia.api.dataobjects

import gateway.client.ApiService
import retry.ErrorReporter
import retry.RetryPolicy
import app.updates.api.UpdateService as ConsoleUpdateHolder
import gateway.client.getService

class ConsoleAppsUpdates : WebDataObject() {

    var id: String = ""

    var info: InfoContainer = InfoContainer.DEFAULT

    var softwareNumbers: List<Int> = ArrayList()

    /**
     * Starts at Long.MIN_VALUE until assigned, and toString prints whatever value it holds without
     * any conversion.
     */
    var lastUpdated: Long = Long.MIN_VALUE

    data class AppUpdate(
        var name: String = "",
        var fqn: String = "",
        var url: String = "",
        var version: String = ""
    ) : WebDataObject() {

        override fun toString(): String {
            val string = StringBuilder()
            string.append("AppUpdate: ")
            string.append("Name: ").append(this.name)
            string.append(", Fqn: ").append(this.fqn)
            string.append(", Version: ").append(this.version)
            string.append(", Url: ").append(this.url)
            return string.toString()
        }

        companion object {

            /**
             * The getter builds a new instance on every access, so callers that mutate a default
             * never affect one another.
             */
            val DEFAULT: AppUpdate
                get() {
                    val appUpdate = AppUpdate()
                    appUpdate.setDefaultObj(true)
                    return appUpdate
                }
        }
    }

    class AppsContainer : WebDataObject() {

        var updates: MutableList<AppUpdate> = ArrayList()

        override fun toString(): String {
            val string = StringBuilder()
            string.append("Updates:").append("\n")

            // With two updates this prints the lines "\tUpdate 0: ..." and "\tUpdate 1: ...". An
            // empty list prints a single fixed message line instead.
            if (this.updates.isNotEmpty()) {
                val updateSize = this.updates.size
                for (index in 0 until updateSize) {
                    string.append("\t").append("Update ").append(index)
                        .append(": ").append(this.updates[index]).appendLine()
                }
            } else string.append("AppsContainer: Updates were empty").appendLine()

            return string.toString()
        }

        companion object {

            val DEFAULT: AppsContainer
                get() {
                    val appsContainer = AppsContainer()
                    appsContainer.setDefaultObj(true)
                    return appsContainer
                }
        }
    }

    class InfoContainer : WebDataObject() {

        var apps: AppsContainer = AppsContainer.DEFAULT

        /**
         * Delegates to the apps container unless it reports isDefault, in which case a fixed text
         * is returned.
         */
        override fun toString() =
            if (!this.apps.isDefault()) apps.toString() else "Apps were empty"

        companion object {

            val DEFAULT: InfoContainer
                get() {
                    val infoContainer = InfoContainer()
                    infoContainer.setDefaultObj(true)
                    return infoContainer
                }
        }
    }

    override fun toString(): String {
        val string = StringBuilder("\nId: $id\n")
        string.append(this.info)

        // The line is omitted entirely for an empty list; [3, 7] prints "SoftwareNumbers: 3, 7"
        // using joinToString's default separator.
        if (this.softwareNumbers.isNotEmpty())
            string.append("SoftwareNumbers: ${this.softwareNumbers.joinToString()}")
                .appendLine()

        string.append("LastUpdated: ").append(this.lastUpdated).appendLine()
        return string.toString()
    }

    companion object {

        /**
         * Returns only the InfoContainer part, keyed by the user key and software number, rather
         * than the whole record.
         */
        suspend fun determineAppUpdate(
            api: ApiService,
            ldUserKey: String,
            softwareNumber: Int
        ): InfoContainer =
            RetryPolicy.retry {
                ErrorReporter.invokeGuarded {
                    api.getService<ConsoleUpdateHolder>()
                        .getUserAppsUpdates(ldUserKey, softwareNumber)
                }
            } ?: InfoContainer.DEFAULT

        /**
         * Returns a whole ConsoleAppsUpdates through the userInitiated client, or the top-level
         * DEFAULT when retrying yields null.
         */
        suspend fun get(api: ApiService, softwareNumber: Int) =
            RetryPolicy.retry {
                ErrorReporter.invokeGuarded { api.userInitiated.getConsoleAppsUpdates(softwareNumber) }
            } ?: DEFAULT

        val DEFAULT: ConsoleAppsUpdates
            get() {
                val consoleAppsUpdates = ConsoleAppsUpdates()
                consoleAppsUpdates.setDefaultObj(true)
                return consoleAppsUpdates
            }

        /**
         * Falls back to AppUpdate.DEFAULT, not the container default, when no result comes back.
         */
        suspend fun getAppUpdate(api: ApiService, id: String) = RetryPolicy.retry {
            ErrorReporter.invokeGuarded { api.gatewayApi.fetchAppUpdate(id) }
        } ?: AppUpdate.DEFAULT

        /**
         * The fold leaves a trailing comma that the delete then strips: {a=1, b=2} becomes
         * "a:1,b:2," and then "a:1,b:2". An empty map gives delete(0, 0), which changes nothing,
         * so an empty string is sent.
         */
        suspend fun getAppsUpdates(api: ApiService, versions: Map<String, String>) =
            RetryPolicy.retry {
                ErrorReporter.invokeGuarded {
                    // Versions are sent as "key:value" pairs joined by commas
                    api.getService<ConsoleUpdateHolder>()
                        .getAppsUpdateVersions(
                            versions.entries.fold(StringBuilder()) { acc, item ->
                                acc.append(item.key).append(":").append(item.value).append(",")
                            }.let { it.delete(maxOf(it.length - 1, 0), it.length) }.toString()
                        )
                }
            } ?: InfoContainer.DEFAULT
    }
}
