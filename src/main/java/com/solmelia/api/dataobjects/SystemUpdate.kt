/*
 * Holds the fields of a system or firmware update and fetches such updates from a gateway. Each
 * companion fetch wraps its gateway call in ErrorReporter.invokeGuarded inside RetryPolicy.retry,
 * and casts the given ApiService to GatewayClient first. When the retried call yields null, the
 * single-update fetches return a fresh DEFAULT instance flagged with isDefaultObj, and the list
 * fetch returns an empty list.
 */
package com.solmelia.api.dataobjects

import gateway.client.ApiService
import gateway.client.GatewayClient
import retry.ErrorReporter
import retry.RetryPolicy
import app.updates.api.UpdateService

/**
 * All six fields are mutable and default to empty strings, so a no-argument instance is valid and
 * is what DEFAULT builds on.
 */
data class SystemUpdate(
    var name: String = "",
    var baseVersion: String = "",
    var newVersion: String = "",
    var url: String = "",
    var version: String = "",
    var updateVersion: String = ""
) : WebDataObject() {
    /**
     * Prints every field as "Label: value; ", with no separator after the last one.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Name: ").append(name).append("; ")
        sb.append("BaseVersion: ").append(baseVersion).append("; ")
        sb.append("NewVersion: ").append(newVersion).append("; ")
        sb.append("Version: ").append(version).append("; ")
        sb.append("Url: ").append(url).append("; ")
        sb.append("UpdateVersion: ").append(updateVersion)
        return sb.toString()
    }

    /**
     * Compares only the six constructor fields and never calls super, so isDefaultObj is ignored:
     * DEFAULT equals any SystemUpdate() whose fields are still empty.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SystemUpdate) return false
        if (name != other.name) return false
        if (baseVersion != other.baseVersion) return false
        if (newVersion != other.newVersion) return false
        if (url != other.url) return false
        if (version != other.version) return false
        if (updateVersion != other.updateVersion) {
            return false
        }
        return true
    }

    /**
     * Each step adds the next field's hash and then multiplies by 31, and the last field is added
     * without a multiply. For fields h1..h6 this gives ((((h1*31+h2)*31+h3)*31+h4)*31+h5)*31+h6,
     * the same weighting as the usual 31-based hash, and it stays consistent with equals.
     */
    override fun hashCode(): Int {
        val nameValue = name
        val nameHash = nameValue?.hashCode() ?: 0
        val result = (nameHash) * 31
        val baseVersionValue = baseVersion
        val baseVersionHash = baseVersionValue?.hashCode() ?: 0
        val result2 = (result + baseVersionHash) * 31
        val newVersionValue = newVersion
        val newVersionHash = newVersionValue?.hashCode() ?: 0
        val result3 = (result2 + newVersionHash) * 31
        val urlValue = url
        val urlHash = urlValue?.hashCode() ?: 0
        val result4 = (result3 + urlHash) * 31
        val versionValue = version
        val versionHash = versionValue?.hashCode() ?: 0
        val result5 = (result4 + versionHash) * 31
        val updateVersionValue = updateVersion
        return result5 + (updateVersionValue?.hashCode() ?: 0)
    }

    companion object {
        /**
         * Queries UpdateService by user key and base version. A ClassCastException follows if
         * ifitApi is not a GatewayClient.
         */
        suspend fun determineAndroidUpdate(
            ifitApi: ApiService,
            userKey: String,
            baseVersion: String
        ): SystemUpdate? {
            // The guarded call sits inside the retry, so each attempt goes through ErrorReporter.
            val systemUpdate = RetryPolicy.retry {
                ErrorReporter.invokeGuarded { (ifitApi as GatewayClient).getService(
                    UpdateService::class.java).getAndroidSystemUpdate(
                    userKey,
                    baseVersion
                ) }
            }

            // A null result becomes DEFAULT, so this method never actually returns null even
            // though its return type allows it.
            if (systemUpdate == null) {
                return SystemUpdate.DEFAULT
            } else {
                return systemUpdate
            }
        }

        /**
         * Asks the userInitiated client for the firmware update matching this version.
         */
        suspend fun get(ifitApi: ApiService, version: String): SystemUpdate? {
            val `object` = RetryPolicy.retry {
                ErrorReporter.invokeGuarded { (ifitApi as GatewayClient).userInitiated.getFirmwareUpdate(version) }
            }

            if (`object` == null) {
                return SystemUpdate.DEFAULT
            } else {
                return `object`
            }
        }

        /**
         * Looks up one update by id through gatewayApi.
         */
        suspend fun getAndroidUpdate(ifitApi: ApiService, id: String): SystemUpdate? {
            val update = RetryPolicy.retry {
                ErrorReporter.invokeGuarded { (ifitApi as GatewayClient).gatewayApi.fetchSystemUpdate(id) }
            }

            if (update == null) {
                return SystemUpdate.DEFAULT
            } else {
                return update
            }
        }

        /**
         * Looks up the update for a given OS version through UpdateService.
         */
        suspend fun getAndroidUpdateByVersion(ifitApi: ApiService, osVersion: String): SystemUpdate? {
            val `object` = RetryPolicy.retry {
                ErrorReporter.invokeGuarded { (ifitApi as GatewayClient).getService(
                    UpdateService::class.java).getAndroidUpdateVersion(osVersion) }
            }

            if (`object` == null) {
                return SystemUpdate.DEFAULT
            } else {
                return `object`
            }
        }

        /**
         * A getter, not a stored value: each read builds a new instance, so a caller that changes
         * one never affects another.
         */
        val DEFAULT: SystemUpdate
            get() {
                val sug = SystemUpdate()
                sug.apply {
                    this.isDefaultObj = true
                }

                return sug
            }

        /**
         * Fetches every update through gatewayApi.
         */
        suspend fun listAndroidUpdates(ifitApi: ApiService): List<SystemUpdate> {
            val lists = RetryPolicy.retry {
                ErrorReporter.invokeGuarded { (ifitApi as GatewayClient).gatewayApi.fetchSystemUpdates() }
            }

            // A null result becomes an empty list, so callers can iterate without a null check.
            return if (lists == null) emptyList() else lists
        }
    }
}
