/*
 * Holds one TV tuner update record and fetches it from the gateway in three ways: by user key and
 * software number, by id, or by version and domestic flag. Each lookup casts the given ApiService
 * to GatewayClient and retries the call under RetryPolicy inside ErrorReporter.invokeGuarded. When
 * that yields null, it returns DEFAULT.
 */
package com.solmelia.api.dataobjects

import gateway.client.ApiService
import gateway.client.GatewayClient
import retry.ErrorReporter
import retry.RetryPolicy
import app.updates.api.UpdateService as TunerUpdateApi

data class TvTunerUpdate(var id: String = "",
                         var name: String = "",
                         var url: String = "",
                         var version: String = "",
                         var softwareNumber: Int = 0,
                         var softwareNumbers: List<Int> = emptyList()) : WebDataObject() {

    override fun toString(): String {
        val baseInfo = "Id: $id; Name: $name; SoftwareNumber: $softwareNumber;"
        // SoftwareNumbers is printed only for a non-empty list, so [3, 5] adds " SoftwareNumbers:
        // 3, 5;" and an empty list adds nothing.
        val extraInfo = if (softwareNumbers.isNotEmpty()) " SoftwareNumbers: ${softwareNumbers.joinToString()};" else ""
        val fullInfo = "$baseInfo$extraInfo Url: $url; Version: $version"
        return fullInfo
    }

    companion object {
        /**
         * The getter builds a new object flagged isDefaultObj on every read, so changing one
         * returned default never affects another.
         */
        val DEFAULT: TvTunerUpdate
            get() {
                val tvTunerUpdate = TvTunerUpdate()
                tvTunerUpdate.isDefaultObj = true
                return tvTunerUpdate
            }

        // A failed or empty request falls back to DEFAULT
        suspend fun determineTvTunerUpdate(
            ifitApi: ApiService,
            userKey: String,
            softwareNumber: Int
        ): TvTunerUpdate = ErrorReporter.invokeGuarded {
            RetryPolicy.retry {
                (ifitApi as GatewayClient).getService(TunerUpdateApi::class.java)
                    .getTvTunerUpdate(userKey, softwareNumber)
            }
        } ?: DEFAULT

        /**
         * Uses the same guarded retry, but calls gatewayApi directly instead of the UpdateService
         * interface.
         */
        suspend fun getTvTunerUpdate(ifitApi: ApiService, id: String): TvTunerUpdate =
            ErrorReporter.invokeGuarded {
                RetryPolicy.retry {
                    (ifitApi as GatewayClient).gatewayApi.fetchTvTunerUpdate(id)
                }
            } ?: DEFAULT

        suspend fun getTvTunerUpdateByVersionAndTunerType(
            ifitApi: ApiService,
            isDomestic: Boolean,
            version: String
        ): TvTunerUpdate = ErrorReporter.invokeGuarded {
            RetryPolicy.retry {
                (ifitApi as GatewayClient).getService(TunerUpdateApi::class.java)
                    .getTvTunerUpdateVersion(isDomestic, version)
            }
        } ?: DEFAULT
    }
}
