package com.solmelia.api.dataobjects

import gateway.client.ApiService
import gateway.client.GatewayClient
import app.updates.api.UpdateService as ConsoleUpdateHolder
import retry.ErrorReporter
import retry.RetryPolicy

/**
 * Data object representing information about a brainboard update fetched from the gateway.
 */
data class BrainboardUpdate(
    var id: String = "",
    var name: String = "",
    var url: String = "",
    var version: String = "",
    var softwareNumber: Int = 0,
    var softwareNumbers: List<Int> = emptyList()
) : WebDataObject() {

    companion object {
        /**
         * Returns a default “empty” BrainboardUpdate instance (`isDefaultObj == true`).
         */
        fun getDEFAULT(): BrainboardUpdate {
            // A fresh instance on each call, since every field is a var and a shared default could
            // be changed by one caller and seen by all.
            val defaultObj = BrainboardUpdate()
            // This flag, not empty field values, marks the object as a fallback; an update with an
            // empty id from the server is still not a default.
            defaultObj.isDefaultObj = true
            return defaultObj
        }

        /** The same as getDEFAULT(), for Kotlin callers. */
        @get:JvmName("defaultValue")
        val DEFAULT: BrainboardUpdate get() = getDEFAULT()

        /**
         * Fetches the [BrainboardUpdate] for a software number.
         *
         * @param ifitApi   The [ApiService] (must be a [GatewayClient]) to call for data.
         * @param softwareNumber The software number of the device to fetch the update for.
         * @return The fetched [BrainboardUpdate], or a `BrainboardUpdate` with
         *         `isDefaultObj == true` if nothing was returned.
         */
        suspend fun get(ifitApi: ApiService, softwareNumber: Int): BrainboardUpdate {
            // A null from the retried, guarded call falls back to the default object, so callers
            // get a non-null result and must check isDefaultObj to tell a miss from real data. The
            // cast throws ClassCastException inside the guarded block if ifitApi is not a
            // GatewayClient.
            return RetryPolicy.retry {
                ErrorReporter.invokeGuarded {
                    (ifitApi as GatewayClient).userInitiated.getBrainboardUpdate(softwareNumber)
                }
            } ?: getDEFAULT()
        }

        /**
         * Fetches the [BrainboardUpdate] with the given id.
         *
         * @param ifitApi   The [ApiService] (must be a [GatewayClient]) to call for data.
         * @param id The ID of the brainboard update to fetch.
         * @return The fetched [BrainboardUpdate], or a `BrainboardUpdate` with
         *         `isDefaultObj == true` if nothing was returned.
         */
        suspend fun getBrainboardUpdate(ifitApi: ApiService, id: String): BrainboardUpdate {
            return RetryPolicy.retry {
                ErrorReporter.invokeGuarded {
                    // The cast sits inside invokeGuarded, so a wrong ApiService type goes the same
                    // way as a failed request.
                    val gatewayApi = (ifitApi as GatewayClient).gatewayApi
                    gatewayApi.fetchBrainboardUpdate(id)
                }
            } ?: getDEFAULT()
        }

        /**
         * Determines the [BrainboardUpdate] for a user and a software number.
         *
         * @param ifitApi   The [ApiService] (must be a [GatewayClient]) to call for data.
         * @param userKey The user key which will define what version you can get
         * @param softwareNumber The software number of the device you need the version for
         * @return The fetched [BrainboardUpdate], or a `BrainboardUpdate` with
         *         `isDefaultObj == true` if nothing was returned.
         */
        suspend fun determineBrainboardUpdate(ifitApi: ApiService, userKey: String, softwareNumber: Int): BrainboardUpdate {
            return RetryPolicy.retry {
                // Unlike get, this lookup also depends on userKey, so two users with the same
                // software number may receive different versions.
                ErrorReporter.invokeGuarded {
                    (ifitApi as GatewayClient).getService(ConsoleUpdateHolder::class.java)
                        .getBrainboardUpdate(userKey, softwareNumber)
                }
            } ?: getDEFAULT()
        }

        /**
         * Fetches the [BrainboardUpdate] for a software number and version.
         *
         * @param ifitApi   The [ApiService] (must be a [GatewayClient]) to call for data.
         * @param softwareNumber The software number of the device you need the version for
         * @param version The version you need the info for
         * @return The fetched [BrainboardUpdate], or a `BrainboardUpdate` with
         *         `isDefaultObj == true` if nothing was returned.
         */
        suspend fun getBrainboardUpdateByVersion(ifitApi: ApiService, softwareNumber: Int, version: String): BrainboardUpdate {
            return RetryPolicy.retry {
                ErrorReporter.invokeGuarded {
                    (ifitApi as GatewayClient).getService(ConsoleUpdateHolder::class.java)
                        .getBrainboardUpdateVersion(softwareNumber, version)
                }
            } ?: getDEFAULT()
        }
    }

    /**
     * Returns a human-readable summary of this [BrainboardUpdate], including ID, name,
     * softwareNumber, optional list, URL, and version.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Id: $id; Name: $name; SoftwareNumber: $softwareNumber;")
        // The list is left out when empty, so "SoftwareNumbers" appears only if the server sent at
        // least one; for [1, 2] this adds " SoftwareNumbers: 1, 2;".
        if (softwareNumbers.isNotEmpty()) {
            sb.append(" SoftwareNumbers: ${softwareNumbers.joinToString()};")
        }
        sb.append(" Url: $url; Version: $version")
        return sb.toString()
    }
}
